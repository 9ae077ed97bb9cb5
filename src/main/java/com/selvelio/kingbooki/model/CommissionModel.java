package com.selvelio.kingbooki.model;

/**
 * One commission entry. amount holds the reply's "commission"; date and time are already formatted
 * for display. id is stored without a getter.
 */
public class CommissionModel {
    private String id,amount,date,time;

    /**
     * The values are stored as given, with no parsing or null checks.
     */
    public CommissionModel(String id, String amount, String date, String time) {
        this.id = id;
        this.amount = amount;
        this.date = date;
        this.time = time;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
