/*
 * Holds one game's result row as strings: ids, name, time window, category, a play flag, draw
 * time, and the current and old values of four numbered fields. All fields are set once in the
 * constructor, and getters expose only some of them.
 */
package com.selvelio.kingbooki.model;

public class GameResultListModel {
    /**
     * id, draw_time and the four old_ fields have no getter, so they cannot be read back from
     * outside.
     */
    private String id,game_id,game_name,start_time,end_time,category,show_result,draw_time,isPlay,haru_num,dhai_num,double_num,teenpatti_num,old_haru_num,old_dhai_num,old_double_num,old_teenpatti_num;

    /**
     * The parameters come in a different order from the field declarations, because isPlay comes
     * before show_result and draw_time here. Callers must follow this signature, not the field
     * list. Since every argument is a String, a swap still compiles and silently stores values in
     * the wrong fields.
     */
    public GameResultListModel(String id, String game_id, String game_name, String start_time, String end_time, String category, String isPlay, String show_result, String draw_time, String haru_num, String dhai_num, String double_num, String teenpatti_num, String old_haru_num, String old_dhai_num, String old_double_num, String old_teenpatti_num) {
        this.id = id;
        this.game_id = game_id;
        this.game_name = game_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.category = category;
        this.isPlay = isPlay;
        this.show_result = show_result;
        this.draw_time = draw_time;
        this.haru_num = haru_num;
        this.dhai_num = dhai_num;
        this.double_num = double_num;
        this.teenpatti_num = teenpatti_num;
        this.old_haru_num = old_haru_num;
        this.old_dhai_num = old_dhai_num;
        this.old_double_num = old_double_num;
        this.old_teenpatti_num = old_teenpatti_num;
    }

    public String getGame_id() {
        return game_id;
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

    public String getCategory() {
        return category;
    }

    public String getIsPlay() {
        return isPlay;
    }

    public String getShow_result() {
        return show_result;
    }

    public String getHaru_num() {
        return haru_num;
    }

    public String getDhai_num() {
        return dhai_num;
    }

    public String getDouble_num() {
        return double_num;
    }

    public String getTeenpatti_num() {
        return teenpatti_num;
    }
}
