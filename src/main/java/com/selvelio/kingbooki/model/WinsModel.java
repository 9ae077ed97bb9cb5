/*
 * Holds one win record as strings: total won, date, time, game name and its start and end times.
 * It also holds the list of that win's individual lines. WinsAdapter shows the string fields in a
 * row and hands the list to its nested adapter.
 */
package com.selvelio.kingbooki.model;

import java.util.ArrayList;

public class WinsModel {
    private String id,total_win,date,time,game_name,start_time,end_time;
    /**
     * Must contain WinAmountModel objects, because WinAmountAdapter casts each element to that
     * type. An empty list shows no nested rows.
     */
    private ArrayList winAmountList;

    public WinsModel(String id, String total_win, String date, String time, String game_name, String start_time, String end_time, ArrayList winAmountList) {
        this.id = id;
        this.total_win = total_win;
        this.date = date;
        this.time = time;
        this.game_name = game_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.winAmountList = winAmountList;
    }

    public String getTotal_win() {
        return total_win;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    /**
     * Returns the constructor's list itself, so WinsAdapter's nested adapter reads that same list.
     */
    public ArrayList getWinAmountList() {
        return winAmountList;
    }
}
