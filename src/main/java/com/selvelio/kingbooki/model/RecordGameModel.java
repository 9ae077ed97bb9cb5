package com.selvelio.kingbooki.model;

/**
 * A game listed in old records. id is stored without a getter.
 */
public class RecordGameModel {
    private String id,game_id,game_name;

    /**
     * game_id is the exposed game key. id stays internal.
     */
    public RecordGameModel(String id, String game_id, String game_name) {
        this.id = id;
        this.game_id = game_id;
        this.game_name = game_name;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getGame_name() {
        return game_name;
    }
}
