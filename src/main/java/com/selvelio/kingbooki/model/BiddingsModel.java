/*
 * Holds one bidding record as strings: id, total and balance amounts, date, time, game name with
 * its start and end times, and who placed the bid. It also holds a raw list of that bid's lines.
 * Every field is set once in the constructor, and every field but id has a getter.
 */
package com.selvelio.kingbooki.model;

import java.util.ArrayList;

public class BiddingsModel {
    private String id,total_amount,available_balance,date,time,game_name,start_time,end_time,bid_by;
    private ArrayList bidAmountList;

    public BiddingsModel(String id, String total_amount, String available_balance, String date, String time, String game_name, String start_time, String end_time, String bid_by, ArrayList bidAmountList) {
        this.id = id;
        this.total_amount = total_amount;
        this.available_balance = available_balance;
        this.date = date;
        this.time = time;
        this.game_name = game_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.bid_by = bid_by;
        this.bidAmountList = bidAmountList;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getAvailable_balance() {
        return available_balance;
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

    public String getBid_by() {
        return bid_by;
    }

    /**
     * Returns the same list passed to the constructor, so changes made through either reference
     * are shared.
     */
    public ArrayList getBidAmountList() {
        return bidAmountList;
    }

}
