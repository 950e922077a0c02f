package com.criteo.publisher;

/** Stand-in for the Criteo Publisher SDK's interstitial display listener (an ad service; see Criteo). */
public interface CriteoInterstitialAdDisplayListener {
    void onAdReadyToDisplay();

    void onAdFailedToDisplay(CriteoErrorCode code);
}
