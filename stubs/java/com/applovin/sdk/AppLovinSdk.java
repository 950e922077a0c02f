package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdService;

import java.util.HashMap;
import java.util.Map;

import stubs.AdPlaceholder;

/**
 * Stand-in for the AppLovin SDK (an ad service, not reached here): its ads are plain placeholders
 * (stubs.AdPlaceholder). An SDK key or zone id that contains "no-fill" gets no ad (code 204), as
 * the network answers when it has none.
 */
public class AppLovinSdk {

    public static final int NO_FILL = 204;

    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    private final String sdkKey;
    private final Context context;
    private String userIdentifier;
    private final AppLovinAdService adService = new AppLovinAdService(this);
    private final AppLovinNativeAdService nativeAdService;
    private final AppLovinPostbackService postbackService = new AppLovinPostbackService();
    private final AppLovinLogger logger = new AppLovinLogger();

    private AppLovinSdk(String sdkKey, Context context) {
        this.sdkKey = sdkKey;
        this.context = context;
        nativeAdService = new AppLovinNativeAdService(this);
        AdPlaceholder.watchScreens(context);
    }

    public static void initializeSdk(Context context) {
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey, context);
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    /** True when an ad is available for the zone (or for any zone when it is null). */
    public boolean hasAd(String zoneId) {
        return sdkKey != null && !sdkKey.contains("no-fill") && (zoneId == null || !zoneId.contains("no-fill"));
    }

    public Context getContext() {
        return context;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }

    public AppLovinPostbackService getPostbackService() {
        return postbackService;
    }

    public AppLovinLogger getLogger() {
        return logger;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
