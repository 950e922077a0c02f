package com.valrovex.spinwheel.playquiz.utils;

/** A row of the transaction history: a payout request and its approval state. */
public class DataTransaction extends DataRow {

    private String approve;

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getApprove() {
        return approve;
    }
}
