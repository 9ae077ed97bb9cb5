/*
 * Holds one winning line as strings: category code, number, amount bid and amount won.
 * WinsAdapter.WinAmountAdapter reads all four to fill a row and turns the category code into a
 * label and colour.
 */
package com.selvelio.kingbooki.model;

public class WinAmountModel {
    private String game_category,number,amount,win_amount;

    public WinAmountModel(String game_category, String number, String amount, String win_amount) {
        this.game_category = game_category;
        this.number = number;
        this.amount = amount;
        this.win_amount = win_amount;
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

    public String getWin_amount() {
        return win_amount;
    }
}
