/*
 * Receives the result of the Tapjoy connect started by TapjoyMediator.init with an Activity
 * context, then starts prefetching whichever placements were configured into TapjoyMediator's
 * static rewardedPlacement and interstitialPlacement fields. When both names are set, only the
 * rewarded placement is requested here. It uses a TapjoyPrefetchListener, which reads
 * interstitialPlacementName back from this object to fetch the interstitial in its prefetch().
 */
package com.elmelia.ads.lw;

import ads.banner.TapjoyAdListener;

import android.app.Activity;
import android.content.Context;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

public class TapjoyInitListener implements TJConnectListener
{

    /**
     * Read by TapjoyPrefetchListener.prefetch(), which lives in the same package.
     */
    final String interstitialPlacementName;
    final String rewardedPlacementName;

    final Context context;

    public TapjoyInitListener(TapjoyMediator mediator, Context context, String rewardedPlacementName, String interstitialPlacementName) {
        this.context = context;
        this.rewardedPlacementName = rewardedPlacementName;
        this.interstitialPlacementName = interstitialPlacementName;
    }

    @Override
    public void onConnectSuccess() {
        try {
            ElmeliaLogger.d(TapjoyMediator.TAG, "init. onConnectSuccess");
            // The cast holds because TapjoyMediator creates this listener only after checking that
            // init received an Activity; any other context would throw here and be logged by the
            // catch below.
            Tapjoy.setActivity((Activity) context);
            // Prefetch listeners are built with a null mediator; loadRewardedAd and
            // loadInterstitialAd attach the real mediator when they reuse a ready placement.
            if(rewardedPlacementName != null && interstitialPlacementName != null) {
                // prefetch rewarded here; the interstitial is fetched by the listener's prefetch()
                TapjoyMediator.rewardedPlacement = Tapjoy.getPlacement(rewardedPlacementName, new TapjoyPrefetchListener(this, null, true));
                TapjoyMediator.rewardedPlacement.requestContent();
            } else if (rewardedPlacementName != null) {
                // TODO: null mediator
                TapjoyMediator.rewardedPlacement = Tapjoy.getPlacement(rewardedPlacementName, new TapjoyAdListener(null, true));
                TapjoyMediator.rewardedPlacement.requestContent();
            } else if (interstitialPlacementName != null) {

                // in this scenario:  "rewardvideo" not configured, so we have to prefetch interstitial.

                // TODO: null mediator
                TapjoyMediator.interstitialPlacement = Tapjoy.getPlacement(interstitialPlacementName, new TapjoyAdListener(null, false));
                TapjoyMediator.interstitialPlacement.requestContent();
            }
        } catch (Throwable t) {
            ElmeliaLogger.e(TapjoyMediator.TAG, "init with prefetch failed (1)", t);
        }
    }

    @Override
    public void onConnectFailure() {
        ElmeliaLogger.d(TapjoyMediator.TAG, "init. onConnectFailure");
    }
}
