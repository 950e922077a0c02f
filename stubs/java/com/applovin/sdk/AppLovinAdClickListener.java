package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAdClickListener (an ad service; see AppLovinSdk). */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
