package com.adcolony.sdk;

/** Stand-in for AdColony's reward (an ad service; see AdColony). */
public class AdColonyReward {

    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean success() {
        return true;
    }

    public String getZoneID() {
        return zoneId;
    }
}
