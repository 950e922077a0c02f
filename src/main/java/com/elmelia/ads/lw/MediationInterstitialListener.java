package com.elmelia.ads.lw;

/** What a partner adapter reports about an interstitial to the mediation layer. */
public interface MediationInterstitialListener {
    void onInterstitialLoaded(Mediator mediator, Object ad);

    void onInterstitialShown(Mediator mediator, Object ad);

    void onInterstitialFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode);

    void onInterstitialDismissed(Mediator mediator, Object ad);

    void onInterstitialClicked(Mediator mediator, Object ad);
}
