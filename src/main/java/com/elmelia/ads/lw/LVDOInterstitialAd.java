package com.elmelia.ads.lw;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import ads.banner.InterstitialMediationManager;

/**
 * A full-screen interstitial: loadAd runs an auction among the partners the server names, show()
 * shows the winner, and each step is reported to the listener on the UI thread.
 */
public class LVDOInterstitialAd {

    /** A partner to leave out of the next auctions, until an interstitial is dismissed. */
    public static String skipPartnerName;

    public final Context context;
    public final LVDOInterstitialListener listener;
    public InterstitialMediationManager mediationManager;
    /** Zero while no ad is loaded. */
    public long expiryTime;

    public LVDOInterstitialAd(Context context, LVDOInterstitialListener listener) {
        Chocolate.captureContext(context);
        this.context = context;
        this.listener = listener;
    }

    public void loadAd(LVDOAdRequest adRequest) {
        if (mediationManager != null) {
            mediationManager.release();
        }
        expiryTime = 0;
        mediationManager = new InterstitialMediationManager(context, this);
        mediationManager.setExcludedPartner(skipPartnerName);
        mediationManager.load(context, adRequest, listener);
    }

    /** Shows the loaded ad; an expired one is reported as failed with AD_EXPIRED. */
    public void show() {
        if (mediationManager == null) {
            if (listener != null) {
                listener.onInterstitialFailed(this, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
            return;
        }
        if (expiryTime != 0 && System.currentTimeMillis() > expiryTime) {
            mediationManager.onAdExpired();
            if (listener != null) {
                listener.onInterstitialFailed(this, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
            }
            return;
        }
        mediationManager.show();
    }

    /** A loaded ad stays valid for 60 minutes. */
    public void setAdExpiry() {
        expiryTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60L);
    }

    public void onPause() {
        if (mediationManager != null) {
            mediationManager.pause();
        }
    }

    public void onResume() {
        if (mediationManager != null) {
            mediationManager.resume();
        }
    }

    public void destroyView() {
        if (mediationManager != null) {
            mediationManager.release();
            mediationManager = null;
        }
    }

    public static void setSkipPartnerName(String partnerName) {
        skipPartnerName = partnerName;
    }

    /**
     * A prefetch may leave out the partner just shown unless the request names exactly one
     * partner, which would leave nothing to ask.
     */
    public static boolean allowPrefetchSkipping(LVDOAdRequest adRequest) {
        return adRequest == null || adRequest.getPartnerNames().size() != 1;
    }
}
