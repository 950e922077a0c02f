package com.criteo.publisher;

/** Stand-in for the Criteo Publisher SDK's interstitial listener (an ad service; see Criteo). */
public interface CriteoInterstitialAdListener {
    void onAdReceived();

    void onAdFailedToReceive(CriteoErrorCode code);

    void onAdLeftApplication();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
