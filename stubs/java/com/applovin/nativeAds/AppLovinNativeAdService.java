package com.applovin.nativeAds;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

import stubs.AdPlaceholder;

/**
 * Stand-in for AppLovin's native ad service (an ad service; see com.applovin.sdk.AppLovinSdk): a
 * native ad is a placeholder with a title, a text, a 4.5 star rating and no video; nothing is
 * downloaded, so precaching succeeds at once.
 */
public class AppLovinNativeAdService {

    private final AppLovinSdk sdk;

    public AppLovinNativeAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(final AppLovinNativeAdLoadListener listener) {
        AdPlaceholder.post(() -> {
            if (sdk.hasAd(null)) {
                listener.onNativeAdsLoaded(Collections.singletonList(new PlaceholderAd()));
            } else {
                listener.onNativeAdsFailedToLoad(AppLovinSdk.NO_FILL);
            }
        });
    }

    public void precacheResources(final AppLovinNativeAd ad, final AppLovinNativeAdPrecacheListener listener) {
        AdPlaceholder.post(() -> {
            listener.onNativeAdImagesPrecached(ad);
            listener.onNativeAdVideoPreceached(ad);
        });
    }

    private static final class PlaceholderAd implements AppLovinNativeAd {
        public String getTitle() {
            return "AppLovin native test ad";
        }

        public String getDescriptionText() {
            return "A placeholder native ad";
        }

        public String getIconUrl() {
            return "placeholder:icon";
        }

        public float getStarRating() {
            return 4.5f;
        }

        public String getImageUrl() {
            return "placeholder:image";
        }

        public String getVideoUrl() {
            return null;
        }

        public boolean isVideoPrecached() {
            return false;
        }

        public String getVideoStartTrackingUrl() {
            return null;
        }

        public String getVideoEndTrackingUrl(int percentViewed, boolean firstPlay) {
            return null;
        }

        /**
         * Fixed null, where the real native ad gives its impression tracking URL.
         */
        public String getImpressionTrackingUrl() {
            return null;
        }

        /**
         * Empty here; the real native ad opens its click destination.
         */
        public void launchClickTarget(Context context) {
        }
    }
}
