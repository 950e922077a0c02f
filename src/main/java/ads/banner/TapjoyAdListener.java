/*
 * Forwards Tapjoy SDK callbacks for one placement to the listeners held by a Mediator. The
 * rewarded flag, fixed at construction, picks either the rewarded-video listener or the
 * interstitial listener. Connect failure, request results, video start, completion, error and
 * dismissal become loaded, failed, shown, completed and dismissed events, with an error code where
 * one is needed; the other callbacks only log. Each forwarding callback reads the mediator field
 * at call time, so setMediator can attach or swap it after construction.
 */
package ads.banner;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.ElmeliaLogger;

/**
 * TJPlacementListener which listens to the callbacks from tapjoy related to the placement and redirects the control to the app layer.
 */
public class TapjoyAdListener implements TJConnectListener, TJPlacementListener, TJPlacementVideoListener,
        TJEarnedCurrencyListener, TJGetCurrencyBalanceListener
{
    /**
     * Target of forwarded events; may be null, in which case callbacks only log, and the two
     * request callbacks also call prefetch.
     */
    public Mediator mediator;
    /**
     * True routes events to mMediationRewardVideoListener, false to mInterstitialListener; no
     * callback changes it.
     */
    public boolean rewarded;

    public TapjoyAdListener(Mediator mediator, boolean rewarded)
    {
        this.rewarded = rewarded;
        this.mediator = mediator;
    }

    /**
     * Later callbacks use whatever value is current, so a listener created with a null mediator
     * can be bound once a load is actually wanted.
     */
    public void setMediator(Mediator mediator)
    {
        this.mediator = mediator;
    }

    @Override public void onConnectFailure()
    {
        ElmeliaLogger.e("TapjoyMediator", "onConnectFailure. mediator: " + mediator);
        if (mediator == null) return;
        // A connect failure carries no placement, so null is passed and the failure is reported as
        // INTERNAL_ERROR rather than NO_FILL.
        if (rewarded)
        {
            mediator.mMediationRewardVideoListener
                    .onRewardedVideoFailed(mediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
        else
        {
            mediator.mInterstitialListener
                    .onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override public void onConnectSuccess()
    {
        ElmeliaLogger.d("TapjoyMediator", "onConnectSuccess. mediator: " + mediator);
    }

    @Override public void onContentDismiss(TJPlacement placement)
    {
        // placement.getName() is evaluated before the null check, so the log line needs a non-null
        // placement even when nothing is forwarded.
        ElmeliaLogger.d("TapjoyMediator", "onContentDismiss. placement: " + placement.getName() + " mediator: " + mediator);
        if (mediator == null) return;
        if (rewarded)
        {
            mediator.mMediationRewardVideoListener.onRewardedVideoDismissed(mediator, placement);
        }
        else
        {
            mediator.mInterstitialListener.onInterstitialDismissed(mediator, placement);
        }
    }

    /**
     * Only logs; the loaded event is sent from onRequestSuccess when content is available, not
     * here.
     */
    @Override public void onContentReady(TJPlacement placement)
    {
        ElmeliaLogger.d("TapjoyMediator", "onContentReady.  placement: " + placement.getName() + " mediator: " + mediator);
    }

    @Override public void onContentShow(TJPlacement placement)
    {
        ElmeliaLogger.d("TapjoyMediator", "onContentShow. placement: " + placement.getName() + " mediator: " + mediator);
    }

    /**
     * Currency callbacks only log; the balance request made in onVideoComplete ends up in
     * onGetCurrencyBalanceResponse or its failure variant.
     */
    @Override public void onEarnedCurrency(String currencyName, int amount)
    {
        ElmeliaLogger.d("TapjoyMediator", "onEarnedCurrency " + amount + " " + currencyName + " mediator: " + mediator);
    }

    @Override public void onGetCurrencyBalanceResponse(String currencyName, int balanceAmount)
    {
        ElmeliaLogger.d("TapjoyMediator", "onGetCurrencyBalanceResponse. " + balanceAmount + " " + currencyName + " mediator: " + mediator);
    }

    @Override public void onGetCurrencyBalanceResponseFailure(String error)
    {
        ElmeliaLogger.d("TapjoyMediator", "onGetCurrencyBalanceResponseFailure. " + error + " mediator: " + mediator);
    }

    @Override public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s)
    {
        ElmeliaLogger.d("TapjoyMediator",  "onPurchaseRequest. mediator: " + mediator);
    }

    @Override public void onRequestFailure(TJPlacement placement, TJError error)
    {
        ElmeliaLogger.d("TapjoyMediator", "onRequestFailure. placement: " + placement.getName() +
                           " failed with error: " + error.message + "...error code..." + error.code + " mediator: " + mediator);
        // Only the request callbacks hand a missing mediator to prefetch; the other
        // callbacks just return.
        if (mediator == null)
        {
            prefetch();
            return;
        }

        // Every request failure is reported as NO_FILL, whatever error.code holds.
        if(rewarded)
        {
            mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
        }
        else
        {
            mediator.mInterstitialListener.onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
        }
    }

    @Override public void onRequestSuccess(TJPlacement placement)
    {
        ElmeliaLogger.d("TapjoyMediator", "onRequestSuccess.  isContentAvailable: " + placement.isContentAvailable() +
                " placement: " + placement.getName() + " mediator: " + mediator);

        if (mediator == null) { prefetch(); return; }

        // A successful request can still be empty: with isContentAvailable false the app gets
        // onRewardedVideoFailed or onInterstitialFailed with NO_FILL instead of a loaded event.
        if (placement.isContentAvailable())
        {
            if (rewarded)
            {
                mediator.mMediationRewardVideoListener.onRewardedVideoLoaded(mediator, placement);
            }
            else
            {
                mediator.mInterstitialListener.onInterstitialLoaded(mediator, placement);
            }
        }
        else
        {
            if (rewarded)
            {
                mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
            else
            {
                mediator.mInterstitialListener.onInterstitialFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
        }
    }

    @Override public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s, int i)
    {
        ElmeliaLogger.d("TapjoyMediator", "onRewardRequest ... mediator: " + mediator);
    }

    @Override public void onVideoComplete(TJPlacement placement)
    {
        ElmeliaLogger.d("TapjoyMediator", "onVideoComplete: " + placement.getName() + " mediator: " + mediator);
        if (mediator == null) return;

        if (rewarded)
        {
            // The balance query is asynchronous and passes this listener as its callback, so
            // completion is reported right away without waiting for the balance, which is only
            // logged.
            Tapjoy.getCurrencyBalance(this);
            mediator.mMediationRewardVideoListener.onRewardedVideoCompleted(mediator, null);
        }
        // Runs for rewarded and interstitial placements alike, but is skipped when the mediator is
        // null because of the early return above.
        Tapjoy.endSession();
    }

    @Override public void onVideoError(TJPlacement placement, String message)
    {
        ElmeliaLogger.d("TapjoyMediator", "onVideoError: " + message + " for " + placement.getName() + " mediator: " + mediator);

        if (mediator == null) { return; }

        // For rewarded video a playback error is a show error; for interstitials it goes through
        // the same onInterstitialFailed used for load failures.
        if (rewarded)
        {
            mediator.mMediationRewardVideoListener.onRewardedVideoShownError(mediator, null, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
        }
        else
        {
            mediator.mInterstitialListener.onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override public void onVideoStart(TJPlacement placement)
    {
        ElmeliaLogger.d("TapjoyMediator", "onVideoStart: " + placement.getName() + " mediator: " + mediator);
        if (mediator == null) return;

        // Video start is the moment reported as shown; onContentShow only logs.
        if (rewarded)
        {
            mediator.mMediationRewardVideoListener.onRewardedVideoShown(mediator, placement);
        }
        else
        {
            mediator.mInterstitialListener.onInterstitialShown(mediator, placement);
        }
    }

    // Called when a request callback arrives without a mediator (a prefetch); does nothing by default.
    public void prefetch()
    {
    }
}
