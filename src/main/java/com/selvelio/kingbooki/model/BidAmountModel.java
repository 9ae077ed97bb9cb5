/*
 * Holds one bid line as three strings: a game category code, the number bid on and the amount. All
 * three are set once in the constructor and afterwards are only read through getters.
 */
package com.selvelio.kingbooki.model;

public class BidAmountModel {
    private String game_category;
    private String number;
    private String amount;

    public BidAmountModel(String game_category, String number, String amount) {
        this.game_category = game_category;
        this.number = number;
        this.amount = amount;
    }

    public String getGame_category() {
        return game_category;
    }

    public String getNumber() {
        return number;
    }

    public String getAmount() {
        return amount;
    }
}
