/*
 * Holds one game's rates as strings alongside its name: single, single patti, double patti, teen
 * patti and jodi rates, all set in the constructor.
 */
package com.selvelio.kingbooki.model;

public class RatesModel {
    /**
     * id and teenpatti_rate are stored but have no getter, so they cannot be read back from
     * outside.
     */
    private String id,game_name,singlepatti_rate,doublepatti_rate,teenpatti_rate,jodi_rate,single_rate;

    public RatesModel(String id, String game_name, String singlepatti_rate, String doublepatti_rate, String teenpatti_rate, String jodi_rate, String single_rate) {
        this.id = id;
        this.game_name = game_name;
        this.singlepatti_rate = singlepatti_rate;
        this.doublepatti_rate = doublepatti_rate;
        this.teenpatti_rate = teenpatti_rate;
        this.jodi_rate = jodi_rate;
        this.single_rate = single_rate;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getSinglepatti_rate() {
        return singlepatti_rate;
    }

    public String getDoublepatti_rate() {
        return doublepatti_rate;
    }

    public String getJodi_rate() {
        return jodi_rate;
    }

    public String getSingle_rate() {
        return single_rate;
    }
}
