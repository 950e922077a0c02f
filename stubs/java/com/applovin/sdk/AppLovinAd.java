package com.applovin.sdk;

/** Stand-in for AppLovin's ad (an ad service; see AppLovinSdk). */
public interface AppLovinAd {
    String getZoneId();
}
