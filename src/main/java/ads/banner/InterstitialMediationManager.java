/*
 * Drives one interstitial load through the mediation base class and relays the outcome and later
 * ad events to the app's listener on the UI thread. load() stores the listener and starts
 * mediation. Partner results flow into the base class through onMediatorFilled, onMediatorNoFill
 * and onMediatorAdLoaded. The loadStarted flag turns the first of onWinnerSelected or
 * clearRequestInProgress into a one-shot decision, so the listener hears at most one
 * loaded-or-failed callback. Showing, dismissal and release() clear the in-progress markers kept
 * in MediationStateManager.
 */
package ads.banner;

import android.content.Context;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDOInterstitialAd;
import com.elmelia.ads.lw.LVDOInterstitialListener;
import com.elmelia.ads.lw.MediationInterstitialListener;
import com.elmelia.ads.lw.MediationStateManager;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

/**
 * Runs mediation for an interstitial ad and forwards the mediator callbacks
 * to the {@link LVDOInterstitialListener}.
 */
public class InterstitialMediationManager extends MediationState implements MediationInterstitialListener {

    /**
     * Handed back in every listener callback; release() nulls it, and onWinnerSelected treats null
     * as an internal error.
     */
    public LVDOInterstitialAd lvdoInterstitialAd;
    public LVDOInterstitialListener listener;
    /**
     * Nothing shown resets this, so after the first outcome every later winner or failure is
     * withheld from the listener.
     */
    public boolean loadStarted;

    public InterstitialMediationManager(Context context, LVDOInterstitialAd lvdoInterstitialAd) {
        super(context);
        this.lvdoInterstitialAd = lvdoInterstitialAd;
    }

    public void setListener(LVDOInterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context, LVDOAdRequest adRequest, LVDOInterstitialListener listener) {
        // adType must be set before mediation starts, because the in-progress markers set and
        // cleared in the callbacks and in release() are keyed by it.
        adType = "interstitial";
        this.listener = listener;
        super.loadInterstitial(context, adRequest);
    }

    public void pause() {
        if (winner != null) {
            winner.pause();
        }
    }

    public void resume() {
        if (winner != null) {
            winner.resume();
        }
    }

    public void release() {

        // Cleanup runs only when mediators were populated; winner and loadStarted are left
        // unchanged.
        if (mediators != null && !mediators.isEmpty()) {
            LVDOAdUtil.clearResources(mediators);
            MediationStateManager.clearAdRequestInProgress(mediators, adType);
        }
        lvdoInterstitialAd = null;
        listener = null;
    }

    public void show() {
        if (winner != null && winner.isAdReadyToShow()) {
            winner.showInterstitialAd();
            AdCache.removeTask(winner, "interstitial");
        } else {
            // After a successful load loadStarted is already true, so this NO_FILL runs only the
            // base cleanup and the listener gets no failure callback.
            clearRequestInProgress(LVDOConstants.LVDOErrorCode.NO_FILL, winner);
        }
    }

    @Override
    public void onWinnerSelected(Mediator winner) {
        // Makes a winner arriving after an earlier outcome a no-op.
        if (this.loadStarted) {
            return;
        }
        if (lvdoInterstitialAd == null) {
            ChocolateLogger.e("medlogs", "InterstitialMediationManager.loadWinner() failed since mLvdoInterstitialAd is null");
            clearRequestInProgress(LVDOConstants.LVDOErrorCode.INTERNAL_ERROR, winner);
            return;
        }
        // Set after the check above, so that its failure still reaches the listener.
        this.loadStarted = true;
        // The expiry is stamped before the loaded callback is posted, so the app never sees a
        // loaded ad without one.
        lvdoInterstitialAd.setAdExpiry();
        ChocolateLogger.d("medlogs", "InterstitialMediationManager.loadWinner() : " + winner);
        // The listener is read when the runnable runs, not when it is posted. A release() in
        // between therefore silences this callback.
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialLoaded(lvdoInterstitialAd);
                }
            }
        });
    }

    @Override
    public void clearRequestInProgress(LVDOConstants.LVDOErrorCode errorCode, Mediator mediator) {
        // The base cleanup runs before the guard, so it happens even when the listener was already
        // notified.
        super.clearRequestInProgress(errorCode, mediator);
        if (this.loadStarted) {
            return;
        }

        this.loadStarted = true;
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialFailed(lvdoInterstitialAd, errorCode);
                }
            }
        });
    }

    @Override
    public void onInterstitialLoaded(Mediator mediator, Object ad) {
        // The marker is cleared here only for prefetch, whereas the failure path below clears it
        // unconditionally.
        if (isPrefetch()) {
            MediationStateManager.setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
        }
        onMediatorFilled(mediator);
        // Both fill and no-fill end with onMediatorAdLoaded and a null ad, after the mediator's
        // result has been recorded.
        onMediatorAdLoaded(mediator, null);
    }

    @Override
    public void onInterstitialFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        ChocolateLogger.d("medlogs", "Interstitial Failed from : " + mediator + "..with error ..." + errorCode);
        MediationStateManager.setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
        onMediatorNoFill(mediator, errorCode);
        onMediatorAdLoaded(mediator, null);
    }

    @Override
    public void onInterstitialShown(Mediator mediator, Object ad) {
        ChocolateLogger.d("medlogs", "InterstitialMediationManager.onInterstitialShown() fire impression: " + mediator);
        // The show is recorded against capInterval and capLimit before the impression tracker
        // fires.
        SdkManager.recordAdShown(context, adType, capInterval, capLimit);
        LVDOAdUtil.fireImpressionOrClickTrack(mediator, LVDOConstants.AdStatus.VIEW_IMPRESSION.getMeasure());
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(lvdoInterstitialAd);
                }
            }
        });
    }

    @Override
    public void onInterstitialClicked(Mediator mediator, Object ad) {
        ChocolateLogger.d("medlogs", "Interstitial Clicked from : " + mediator);
        LVDOAdUtil.fireImpressionOrClickTrack(mediator, LVDOConstants.AdStatus.CLICK_IMPRESSION.getMeasure());
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialClicked(lvdoInterstitialAd);
                }
            }
        });
    }

    @Override
    public void onInterstitialDismissed(Mediator mediator, Object ad) {
        ChocolateLogger.d("medlogs", "Interstitial Dismissed from : " + mediator);
        MediationStateManager.setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
        // This is a static call, so it clears the skipped partner name for every interstitial, not
        // just this one.
        LVDOInterstitialAd.setSkipPartnerName(null);
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDismissed(lvdoInterstitialAd);
                }
            }
        });
    }

    @Override
    public void attachPartner(Partner partner, Mediator mediator) {
        // The partner argument is ignored; only the mediator gets this manager as its callback
        // target.
        PartnerSelector.attachListener(mediator, this);
    }


}
