/*
 * Holds one account statement entry as strings: amount, reason, status and its own reason, date,
 * year, time, type, payment type, account number and wallet id. All fields are set once in the
 * constructor, with no setters, and every field but id has a getter.
 */
package com.selvelio.kingbooki.model;

public class StatementModel {
    private String id,amount,reason,stmt_status,stmt_reason,date,year,time,type,pay_type,acc_number,walletid;

    /**
     * All twelve parameters are Strings, so arguments in the wrong order still compile. Callers
     * must match this order exactly.
     */
    public StatementModel(String id, String amount, String reason, String stmt_status, String stmt_reason, String date, String year, String time, String type, String pay_type, String acc_number, String walletid) {
        this.id = id;
        this.amount = amount;
        this.reason = reason;
        this.stmt_status = stmt_status;
        this.stmt_reason = stmt_reason;
        this.date = date;
        this.year = year;
        this.time = time;
        this.type = type;
        this.pay_type = pay_type;
        this.acc_number = acc_number;
        this.walletid = walletid;
    }

    public String getAmount() {
        return amount;
    }

    public String getReason() {
        return reason;
    }

    public String getStmt_status() {
        return stmt_status;
    }

    public String getStmt_reason() {
        return stmt_reason;
    }

    public String getDate() {
        return date;
    }

    public String getYear() {
        return year;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getAcc_number() {
        return acc_number;
    }

    public String getWalletid() {
        return walletid;
    }
}
