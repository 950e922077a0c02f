/*
 * App-facing interstitial callbacks for the load outcome, then shown, clicked and dismissed, each
 * naming the LVDOInterstitialAd it concerns.
 */
package com.elmelia.ads.lw;

public interface LVDOInterstitialListener {
    void onInterstitialLoaded(LVDOInterstitialAd ad);

    void onInterstitialFailed(LVDOInterstitialAd ad, LVDOConstants.LVDOErrorCode errorCode);

    void onInterstitialShown(LVDOInterstitialAd ad);

    void onInterstitialClicked(LVDOInterstitialAd ad);

    void onInterstitialDismissed(LVDOInterstitialAd ad);
}
