package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.AdPlaceholder;

/**
 * Stand-in for the AdColony SDK (an ad service, not reached here): its ads are plain placeholders
 * (stubs.AdPlaceholder). A request fills for a zone given to configure, unless the zone id
 * contains "no-fill", as the network answers when it has no ad. Closing an ad counts as watched
 * to the end, so the reward listener, when one is set, hears of the reward.
 */
public class AdColony {

    static final Set<String> zones = new HashSet<>();
    static AdColonyAppOptions appOptions = new AdColonyAppOptions();
    static AdColonyRewardListener rewardListener;
    static Context context;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        AdPlaceholder.watchScreens(activity);
        return configure((Context) activity, options, appId, zoneIds);
    }

    public static boolean configure(Application application, AdColonyAppOptions options, String appId, String... zoneIds) {
        return configure((Context) application, options, appId, zoneIds);
    }

    private static boolean configure(Context caller, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        context = caller;
        appOptions = options;
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, null);
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (context == null) {
            return false;
        }
        AdPlaceholder.post(() -> {
            if (zones.contains(zoneId) && !zoneId.contains("no-fill")) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }
}
