package com.google.ads.interactivemedia.v3.api;

/* Stand-in for the Google IMA SDK (an ad service, not served here). */
public class AdsManagerLoadedEvent {

    private final AdsManager manager;

    AdsManagerLoadedEvent(AdsManager manager) {
        this.manager = manager;
    }

    public AdsManager getAdsManager() {
        return manager;
    }
}
