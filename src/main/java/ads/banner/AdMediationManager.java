/*
 * Drives banner mediation through the inherited MediationState and turns mediator events into
 * calls on one LVDOBannerAdListener. loadBanner stores that listener and starts the inherited load
 * with the banner's size. Each partner mediator then reports back through this object's
 * MediationBannerListener methods, which clear the request-in-progress flag and feed the inherited
 * fill and no-fill handling. Whichever of onWinnerSelected or clearRequestInProgress runs first
 * claims loadReported, and nothing here resets it. So the listener hears a single loaded or failed
 * result, and the winning view is wired to the InternalBannerAd.
 */
package ads.banner;

import android.app.Activity;
import android.view.View;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOBannerAdListener;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.MediationBannerListener;
import com.elmelia.ads.lw.MediationStateManager;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

/**
 * Runs mediation for an in-view banner and forwards the mediator callbacks to the banner's
 * listener. The winning view is watched by the InternalBannerAd for viewability.
 */
public class AdMediationManager extends MediationState implements MediationBannerListener {

    public final InternalBannerAd bannerAd;
    public LVDOBannerAdListener listener;
    /**
     * Set by whichever of onWinnerSelected or clearRequestInProgress runs first; the other then
     * returns early.
     */
    public boolean loadReported;

    public AdMediationManager(Activity activity, InternalBannerAd bannerAd) {
        super(activity);
        this.bannerAd = bannerAd;
        adType = "inview";
    }

    public void loadBanner(Activity activity, LVDOAdRequest request, LVDOBannerAdListener listener) {
        // adType keys both the request-in-progress flag and the recorded shows, so it is set to
        // inview before each load.
        adType = "inview";
        this.listener = listener;
        loadBanner(activity, request, bannerAd.getAdSize());
    }

    public void removeBannerViewListeners() {
        bannerAd.removeBannerViewListeners();
    }

    /** The banner became viewable: its impression is tracked and the show is counted. */
    public void onViewabilityChanged(int percent, String detectionSource) {
        ChocolateLogger.d("medlogs", "banner viewable " + percent + "% (" + detectionSource + ")");
        // This runs on every call, so each viewability report records a show against the inherited
        // cap limit and interval and fires an impression for the winner.
        SdkManager.recordAdShown(context, adType, capInterval, capLimit);
        LVDOAdUtil.fireImpressionOrClickTrack(winner, LVDOConstants.AdStatus.VIEW_IMPRESSION.getMeasure());
    }

    @Override
    public void attachPartner(Partner partner, Mediator mediator) {
        // The partner argument goes unused; only the mediator's callbacks are pointed at this
        // manager.
        PartnerSelector.attachListener(mediator, this);
    }

    @Override
    public void onWinnerSelected(Mediator winner) {
        if (loadReported) {
            return;
        }
        loadReported = true;
        View view = winner.getAdView();
        if (view != null) {
            // The banner gets scroll, layout and attach events from the winner's view for its
            // viewability checks; a null view skips this, but the listener still gets the load
            // with null.
            view.getViewTreeObserver().addOnScrollChangedListener(bannerAd);
            view.addOnLayoutChangeListener(bannerAd);
            view.addOnAttachStateChangeListener(bannerAd);
        }
        if (listener != null) {
            listener.onBannerAdLoaded(view);
        }
    }

    @Override
    public void clearRequestInProgress(final LVDOConstants.LVDOErrorCode errorCode, Mediator mediator) {
        super.clearRequestInProgress(errorCode, mediator);
        if (loadReported) {
            return;
        }
        loadReported = true;
        // The inherited cleanup above runs on the caller's thread, while the failure reaches the
        // listener on the UI thread.
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerAdFailed(null, errorCode);
                }
            }
        });
    }

    @Override
    public void onBannerAdLoaded(Mediator mediator, View view) {
        // The mediator's in-progress flag, keyed by its request key and adType, is cleared before
        // the result goes to the inherited handling.
        MediationStateManager.setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
        onMediatorFilled(mediator);
        onMediatorAdLoaded(mediator, view);
    }

    @Override
    public void onBannerAdFailed(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode) {
        MediationStateManager.setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
        onMediatorNoFill(mediator, errorCode);
        // A failure is passed to onMediatorAdLoaded as well, after the no-fill has been recorded.
        onMediatorAdLoaded(mediator, view);
    }

    @Override
    public void onBannerAdClicked(Mediator mediator, View view) {
        // Click tracking fires for the clicking mediator even when no listener is set.
        LVDOAdUtil.fireImpressionOrClickTrack(mediator, LVDOConstants.AdStatus.CLICK_IMPRESSION.getMeasure());
        if (listener != null) {
            listener.onBannerAdClicked(view);
        }
    }

    @Override
    public void onBannerAdClosed(Mediator mediator, View view) {
        if (listener != null) {
            listener.onBannerAdClosed(view);
        }
    }
}
