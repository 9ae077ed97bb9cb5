/*
 * Holds one payout account as strings: id, holder name, account number, IFSC code and wallet id.
 * Each is set once in the constructor and read back through its own getter, and none can change
 * afterwards.
 */
package com.selvelio.kingbooki.model;

public class MyAccountsModel {
    private String id,acc_holder_name,acc_number,ifsc_code,walletid;

    public MyAccountsModel(String id, String acc_holder_name, String acc_number, String ifsc_code, String walletid) {
        this.id = id;
        this.acc_holder_name = acc_holder_name;
        this.acc_number = acc_number;
        this.ifsc_code = ifsc_code;
        this.walletid = walletid;
    }

    public String getId() {
        return id;
    }

    public String getAcc_holder_name() {
        return acc_holder_name;
    }

    public String getAcc_number() {
        return acc_number;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getWalletid() {
        return walletid;
    }
}
