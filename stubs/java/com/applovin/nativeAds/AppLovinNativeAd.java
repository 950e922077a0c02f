package com.applovin.nativeAds;

import android.content.Context;

/** Stand-in for AppLovin's native ad (an ad service; see com.applovin.sdk.AppLovinSdk). */
public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getIconUrl();

    float getStarRating();

    String getImageUrl();

    String getVideoUrl();

    boolean isVideoPrecached();

    String getVideoStartTrackingUrl();

    String getVideoEndTrackingUrl(int percentViewed, boolean firstPlay);

    String getImpressionTrackingUrl();

    void launchClickTarget(Context context);
}
