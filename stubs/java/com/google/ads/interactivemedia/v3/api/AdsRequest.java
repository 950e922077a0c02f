package com.google.ads.interactivemedia.v3.api;

/* Stand-in for the Google IMA SDK (an ad service, not served here). */
public class AdsRequest {

    String adTagUrl;
    AdDisplayContainer displayContainer;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer displayContainer) {
        this.displayContainer = displayContainer;
    }
}
