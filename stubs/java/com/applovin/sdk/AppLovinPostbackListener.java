package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinPostbackListener (an ad service; see AppLovinSdk). */
public interface AppLovinPostbackListener {
    void onPostbackSuccess(String url);

    void onPostbackFailure(String url, int errorCode);
}
