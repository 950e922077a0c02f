package com.criteo.publisher.model;

/** Stand-in for the Criteo Publisher SDK's interstitial ad unit (an ad service; see com.criteo.publisher.Criteo). */
public class InterstitialAdUnit extends AdUnit {

    public InterstitialAdUnit(String adUnitId) {
        super(adUnitId);
    }
}
