package com.facebook.ads;

import android.content.Context;

import stubs.AdPlaceholder;

/** Stand-in for Facebook Audience Network's interstitial (an ad service; see AdSettings). */
public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        AdPlaceholder.watchScreens(context);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.answerLoad(this, placementId, listener);
    }

    public boolean show() {
        AdPlaceholder.showFullScreen(context, "Facebook " + placementId, () -> listener.onAdClicked(this),
                () -> listener.onInterstitialDismissed(this));
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        return true;
    }

    /**
     * In this stub destroy() is empty, unlike the SDK's, which releases the ad.
     */
    public void destroy() {
    }
}
