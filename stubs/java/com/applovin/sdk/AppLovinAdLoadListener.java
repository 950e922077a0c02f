package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAdLoadListener (an ad service; see AppLovinSdk). */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
