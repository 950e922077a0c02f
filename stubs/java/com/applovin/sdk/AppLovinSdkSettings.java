package com.applovin.sdk;

/** Stand-in for AppLovin's SDK settings (an ad service; see AppLovinSdk). */
public class AppLovinSdkSettings {

    boolean testAdsEnabled;
    boolean verboseLogging;

    public void setTestAdsEnabled(boolean enabled) {
        testAdsEnabled = enabled;
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }
}
