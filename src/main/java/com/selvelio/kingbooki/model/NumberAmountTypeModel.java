package com.selvelio.kingbooki.model;

/**
 * One SP/DP/TP number with the amount bid on it. type is "SP", "DP" or "TP"; amount is parsed by
 * the caller.
 */
public class NumberAmountTypeModel {
    private String number,amount,type;

    /**
     * Nothing checks type against "SP", "DP" or "TP", or amount for being a number.
     */
    public NumberAmountTypeModel(String number, String amount, String type) {
        this.number = number;
        this.amount = amount;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
