package com.valrovex.spinwheel.playquiz.utils;

/** A dated row of one of the app's lists (notifications, coins, referrals, transactions). */
public class DataRow {

    private String id;
    private String title;
    private String dttime;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDttime(String dttime) {
        this.dttime = dttime;
    }

    public String getDttime() {
        return dttime;
    }
}
