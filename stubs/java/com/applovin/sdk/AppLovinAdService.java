package com.applovin.sdk;

/** Stand-in for AppLovin's ad service (an ad service; see AppLovinSdk). */
public class AppLovinAdService {

    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    /**
     * Ignores the size, which the real SDK uses to pick the ad type.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        loadNextAdForZoneId(null, listener);
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        stubs.AdPlaceholder.post(() -> {
            if (sdk.hasAd(zoneId)) {
                listener.adReceived(() -> zoneId);
            } else {
                listener.failedToReceiveAd(AppLovinSdk.NO_FILL);
            }
        });
    }
}
