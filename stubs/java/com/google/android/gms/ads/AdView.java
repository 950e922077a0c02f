package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stubs.AdPlaceholder;

/**
 * Stand-in for Google Mobile Ads' banner view: an ad service, so loadAd shows a plain
 * placeholder strip and reports onAdLoaded on the main thread.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        addView(AdPlaceholder.banner(getContext(), "AdMob " + adUnitId));
        AdPlaceholder.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
