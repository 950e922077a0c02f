package com.google.android.gms.ads;

import android.content.Context;

import stubs.AdPlaceholder;

/**
 * Stand-in for Google Mobile Ads' (pre-v20) InterstitialAd: an ad service, so a load succeeds
 * on the main thread and show() opens a plain placeholder; the user's close reports onAdClosed.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdPlaceholder.post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdPlaceholder.showFullScreen(context, "AdMob " + adUnitId, null, () -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }
}
