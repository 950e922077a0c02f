package com.valrovex.spinwheel.playquiz.utils;

/** A row of the coin history: a credit and its coins. */
public class DataCoins extends DataRow {

    private String coins;

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getCoins() {
        return coins;
    }
}
