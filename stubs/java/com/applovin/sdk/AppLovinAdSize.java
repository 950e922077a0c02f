package com.applovin.sdk;

/** Stand-in for AppLovin's ad sizes (an ad service; see AppLovinSdk). */
public class AppLovinAdSize {

    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");

    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
