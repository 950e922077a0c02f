package com.flurry.sdk;

/** Stand-in for Flurry's internal (obfuscated) ad unit of a group (an ad service; see FlurryAgent). */
public class bv {

    public final be unit;
    public final x adapter;
    public final String groupName;

    public bv(be unit, x adapter, String groupName) {
        this.unit = unit;
        this.adapter = adapter;
        this.groupName = groupName;
    }
}
