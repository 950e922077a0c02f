package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import stubs.AdPlaceholder;

/**
 * Stand-in for Google Mobile Ads' banner view: an ad service, so loadAd shows a plain
 * placeholder strip and reports onAdLoaded on the main thread; a tap on it reports a click.
 */
public class AdView extends FrameLayout {

    private final VideoController videoController = new VideoController();
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        AdPlaceholder.watchScreens(context);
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

    public VideoController getVideoController() {
        return videoController;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        View banner = AdPlaceholder.banner(getContext(), "AdMob " + adUnitId);
        banner.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked();
                adListener.onAdLeftApplication();
            }
        });
        addView(banner);
        AdPlaceholder.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
