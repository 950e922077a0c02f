package com.applovin.nativeAds;

import java.util.List;

/** Stand-in for AppLovin's native load listener (an ad service; see com.applovin.sdk.AppLovinSdk). */
public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
