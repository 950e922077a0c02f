package com.adcolony.sdk;

/** Stand-in for AdColony's zone (an ad service; see AdColony). */
public class AdColonyZone {

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
