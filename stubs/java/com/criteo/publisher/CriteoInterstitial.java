package com.criteo.publisher;

import android.content.Context;

import com.criteo.publisher.model.InterstitialAdUnit;

import stubs.AdPlaceholder;

/** Stand-in for the Criteo Publisher SDK's interstitial (an ad service; see Criteo). */
public class CriteoInterstitial {

    private final Context context;
    private final InterstitialAdUnit adUnit;
    private CriteoInterstitialAdListener listener;
    private CriteoInterstitialAdDisplayListener displayListener;
    private boolean loaded;

    public CriteoInterstitial(Context context, InterstitialAdUnit adUnit) {
        this.context = context;
        this.adUnit = adUnit;
        AdPlaceholder.watchScreens(context);
    }

    public void setCriteoInterstitialAdListener(CriteoInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setCriteoInterstitialAdDisplayListener(CriteoInterstitialAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void loadAd(BidToken bidToken) {
        AdPlaceholder.post(() -> {
            if (bidToken == null || !bidToken.adUnit.getAdUnitId().equals(adUnit.getAdUnitId())) {
                listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
                return;
            }
            loaded = true;
            listener.onAdReceived();
            if (displayListener != null) {
                displayListener.onAdReadyToDisplay();
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            if (displayListener != null) {
                displayListener.onAdFailedToDisplay(CriteoErrorCode.ERROR_CODE_INTERNAL_ERROR);
            }
            return;
        }
        loaded = false;
        // A click only calls onAdClicked, opening nothing and never calling onAdLeftApplication,
        // unlike a real Criteo interstitial, which opens the landing page.
        AdPlaceholder.showFullScreen(context, "Criteo " + adUnit.getAdUnitId(), () -> listener.onAdClicked(), () -> listener.onAdClosed());
        listener.onAdOpened();
    }
}
