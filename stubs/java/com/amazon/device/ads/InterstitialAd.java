package com.amazon.device.ads;

import android.content.Context;

import stubs.AdPlaceholder;

/** Stand-in for Amazon Mobile Ads' interstitial (an ad service; see AdRegistration). */
public class InterstitialAd implements Ad {

    private final Context context;
    private AdListener listener;
    private boolean ready;
    private boolean showing;

    public InterstitialAd(Context context) {
        this.context = context;
        AdPlaceholder.watchScreens(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the targeting options, unlike the real SDK; ready turns true only after a posted
     * load succeeds.
     */
    public boolean loadAd(AdTargetingOptions options) {
        AdRegistration.answerLoad(this, listener, () -> ready = true);
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        showing = true;
        AdPlaceholder.showFullScreen(context, "Amazon " + AdRegistration.appKey, null, () -> {
            showing = false;
            listener.onAdDismissed(this);
        });
        return true;
    }
}
