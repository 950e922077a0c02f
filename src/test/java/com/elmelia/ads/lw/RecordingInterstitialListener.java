/*
 * Lets interstitial tests check the order of callbacks by adding one name per call to a list the
 * test owns.
 */
package com.elmelia.ads.lw;

import java.util.List;

/** Records each interstitial callback by name, failures with their code. */
class RecordingInterstitialListener implements LVDOInterstitialListener {

    /**
     * The test's own list is stored as it is passed in, so the test sees each entry as soon as it
     * is added.
     */
    private final List<String> events;

    RecordingInterstitialListener(List<String> events) {
        this.events = events;
    }

    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd ad) {
        events.add("loaded");
    }

    @Override
    public void onInterstitialFailed(LVDOInterstitialAd ad, LVDOConstants.LVDOErrorCode errorCode) {
        // For example, a stopped server records "failed NETWORK_ERROR".
        events.add("failed " + errorCode);
    }

    @Override
    public void onInterstitialShown(LVDOInterstitialAd ad) {
        events.add("shown");
    }

    @Override
    public void onInterstitialClicked(LVDOInterstitialAd ad) {
        events.add("clicked");
    }

    @Override
    public void onInterstitialDismissed(LVDOInterstitialAd ad) {
        events.add("dismissed");
    }
}
