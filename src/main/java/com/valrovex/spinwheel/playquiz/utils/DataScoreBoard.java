/*
 * Holds one scoreboard row: an id and a title as text, and a coin count as an int that stays 0
 * until setCoins is called.
 */
package com.valrovex.spinwheel.playquiz.utils;

public class DataScoreBoard {

    private String id;
    private String title;
    private int coins;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getCoins() {
        return coins;
    }
}
