package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import stubs.AdPlaceholder;

/** Stand-in for Google Mobile Ads' MobileAds entry point (an ad service). */
public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    /** No ad service is reached, so there is nothing to start. */
    public static void initialize(Context context, String applicationId) {
    }

    /** The one rewarded video ad of the process, as in the real SDK. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd(context);
        }
        AdPlaceholder.watchScreens(context);
        return rewardedVideoAd;
    }
}
