/*
 * Rewarded-placement listener that TapjoyInitListener uses when both placement names are
 * configured. Its prefetch() override requests the interstitial placement, named by the init
 * listener, into TapjoyMediator's static interstitialPlacement with a listener that has no
 * mediator.
 */
package com.elmelia.ads.lw;

import ads.banner.TapjoyAdListener;

import com.tapjoy.Tapjoy;

/**
 * Listener for the rewarded prefetch that also prefetches the interstitial placement.
 */
public class TapjoyPrefetchListener extends TapjoyAdListener
{
    final TapjoyInitListener initListener;

    public TapjoyPrefetchListener(TapjoyInitListener initListener, Mediator mediator, boolean rewarded) {
        super(mediator, rewarded);
        this.initListener =initListener;
    }

    @Override
    public void prefetch() {
        try {
            TapjoyMediator.interstitialPlacement = Tapjoy.getPlacement(initListener.interstitialPlacementName, new TapjoyAdListener(null, false));
            TapjoyMediator.interstitialPlacement.requestContent();
        } catch (Throwable t) {
            ElmeliaLogger.e(TapjoyMediator.TAG, "init with prefetch failed (2)", t);
        }
    }
}
