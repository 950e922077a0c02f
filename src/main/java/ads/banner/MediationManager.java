/*
 * Adapts the shared MediationState auction to two formats: loadAd reports rewarded video to a
 * RewardedAdListener, and loadPreroll reports prerolls to a PrerollAdListener. adType picks the
 * branch each outcome takes. Mediators call back here because attachPartner registers this class
 * on each of them. Their fill and no-fill results feed MediationState, which then calls
 * onWinnerSelected or clearRequestInProgress, and loadReported lets only the first of those reach
 * the caller. Rewarded events are posted to the UI thread and dropped after clear(). Preroll
 * events, apart from a failed load, are called directly on the current thread.
 */
package ads.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDORewardedAd;
import com.elmelia.ads.lw.MediationPrerollVideoListener;
import com.elmelia.ads.lw.MediationRewardVideoListener;
import com.elmelia.ads.lw.MediationStateManager;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;
import com.elmelia.ads.lw.PrerollAdListener;

import java.util.List;

/**
 * Runs mediation for a rewarded video (loadAd) or a preroll (loadPreroll) and forwards the
 * mediator callbacks to the caller's listener. Like the interstitial manager, it reports one load
 * outcome per request.
 */
public class MediationManager extends MediationState implements MediationRewardVideoListener, MediationPrerollVideoListener {

    /**
     * The public ad passed back in every rewarded callback. It is null for a preroll manager.
     */
    public LVDORewardedAd rewardedAd;
    public com.elmelia.ads.lw.RewardedAdListener listener;
    public PrerollAdListener prerollListener;
    public Mediator winningPartner;
    /** True when the server asks for server-to-server rewards, which need the publisher's secret key. */
    public boolean requiresSecretKey;
    /**
     * Whichever of onWinnerSelected and clearRequestInProgress runs first sets this flag. The
     * other then returns without notifying, so a second outcome is never reported.
     */
    public boolean loadReported;

    public MediationManager(Context context, LVDORewardedAd rewardedAd) {
        super(context);
        this.rewardedAd = rewardedAd;
    }

    public void setListener(com.elmelia.ads.lw.RewardedAdListener listener) {
        this.listener = listener;
    }

    public void setPartnerToSkip(String partnerName) {
        setExcludedPartner(partnerName);
    }

    public void loadAd(LVDOAdRequest request, com.elmelia.ads.lw.RewardedAdListener listener) {
        // adType is set before the load starts, so callbacks during the auction already take the
        // rewarded branch and use the right in-progress key.
        adType = "rewardvideo";
        this.listener = listener;
        loadRewardedVideo(context, request);
    }

    public void loadPreroll(LVDOAdRequest request, LVDOAdSize size, PrerollAdListener listener) {
        adType = "preroll";
        this.prerollListener = listener;
        loadAd(context, request, size);
    }

    @Override
    public void onMessage(JobResult result) {
        // Only a result carrying an AdConfig updates requiresSecretKey. Other results keep the
        // previous value, and every result still reaches MediationState.
        if (result.getResult() instanceof AdConfig) {
            requiresSecretKey = ((AdConfig) result.getResult()).isS2sEnabled();
        }
        super.onMessage(result);
    }

    public String getWinningPartnerName() {
        return getWinnerName();
    }

    public void handleExpiredAd() {
        onAdExpired();
    }

    public void show() {
        // The winner must still report a ready ad. If it does not, the listener gets
        // INTERNAL_ERROR instead.
        if (winner != null && winner.isAdReadyToShow()) {
            winner.showRewardedAd();
        } else {
            notifyListener(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoShownError(rewardedAd, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            });
        }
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

    public void clear() {
        // Mediators are released, and their in-progress flags for this adType cleared, only when
        // some exist. Both listeners are dropped in every case.
        if (mediators != null && !mediators.isEmpty()) {
            LVDOAdUtil.clearResources(mediators);
            MediationStateManager.clearAdRequestInProgress(mediators, adType);
        }
        listener = null;
        prerollListener = null;
    }

    /**
     * The null check runs on the UI thread at delivery time, so events posted before clear() but
     * delivered after it are dropped.
     */
    private void notifyListener(final Runnable call) {
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    call.run();
                }
            }
        });
    }

    @Override
    public void onWinnerSelected(final Mediator winner) {
        // Only the first outcome is reported. For example, if a failure already set loadReported,
        // a later winner is ignored and winningPartner stays null.
        if (loadReported) {
            return;
        }
        loadReported = true;
        winningPartner = winner;
        ChocolateLogger.d("medlogs", "MediationManager winner: " + winner);
        // A preroll load is reported synchronously, with no UI-thread hop and no expiry set here.
        // The preroll slot sets its own expiry when it receives this callback.
        if (adType.equals("preroll")) {
            if (prerollListener != null) {
                prerollListener.onPrerollAdLoaded(winner.getAdView());
            }
            return;
        }
        // The rewarded ad's expiry is refreshed before its load is announced.
        if (rewardedAd != null) {
            rewardedAd.setAdExpiry();
        }
        notifyListener(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoLoaded(rewardedAd);
            }
        });
    }

    @Override
    public void clearRequestInProgress(final LVDOConstants.LVDOErrorCode errorCode, Mediator mediator) {
        // The superclass bookkeeping runs for each mediator that ends its request, even after the
        // outcome has already been reported.
        super.clearRequestInProgress(errorCode, mediator);
        if (loadReported) {
            return;
        }
        loadReported = true;
        if (adType.equals("preroll")) {
            LVDOAdUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (prerollListener != null) {
                        // The failed auction is reported with a null view and the error code
                        // passed in.
                        prerollListener.onPrerollAdFailed(null, errorCode);
                    }
                }
            });
            return;
        }
        notifyListener(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoFailed(rewardedAd, errorCode);
            }
        });
    }

    @Override
    public void attachPartner(Partner partner, Mediator mediator) {
        // Registers this manager as each listener kind it implements, here rewarded video and
        // preroll, so the mediator's callbacks land in the methods below.
        PartnerSelector.attachListener(mediator, this);
    }

    private void onFilled(Mediator mediator, View view) {
        // During a prefetch, the partner's in-progress flag is freed as soon as it fills.
        // Otherwise it stays set until onDone runs after a dismissal, a preroll completion or a
        // show error.
        if (isPrefetch()) {
            MediationStateManager.setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
        }
        onMediatorFilled(mediator);
        onMediatorAdLoaded(mediator, view);
    }

    private void onNoFill(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode) {
        // A no-fill frees the partner's in-progress flag at once, prefetch or not.
        MediationStateManager.setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
        onMediatorNoFill(mediator, errorCode);
        onMediatorAdLoaded(mediator, view);
    }

    private void onShown(Mediator mediator) {
        // Each show counts against the frequency cap set by capInterval and capLimit, and then the
        // impression tracker fires.
        SdkManager.recordAdShown(context, adType, capInterval, capLimit);
        LVDOAdUtil.fireImpressionOrClickTrack(mediator, LVDOConstants.AdStatus.VIEW_IMPRESSION.getMeasure());
    }

    private void onDone(Mediator mediator) {
        MediationStateManager.setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
    }

    @Override
    public void onRewardedVideoLoaded(Mediator mediator, Object ad) {
        onFilled(mediator, null);
    }

    @Override
    public void onRewardedVideoFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        onNoFill(mediator, null, errorCode);
    }

    @Override
    public void onRewardedVideoShown(Mediator mediator, Object ad) {
        onShown(mediator);
        notifyListener(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoShown(rewardedAd);
            }
        });
    }

    @Override
    public void onRewardedVideoShownError(Mediator mediator, Object ad, final LVDOConstants.LVDOErrorCode errorCode) {
        onDone(mediator);
        notifyListener(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoShownError(rewardedAd, errorCode);
            }
        });
    }

    @Override
    public void onRewardedVideoCompleted(Mediator mediator, Object ad) {
        // The server-side reward fires only when the config asked for it and the winner has a
        // completion URL. The publisher callback below runs either way.
        if (requiresSecretKey && !TextUtils.isEmpty(mediator.getRewardAdCompleteUrl())) {
            // the server-to-server reward; its digest is salted with the caller's secret key and
            // the auction's secret
            List<String> rewardParams = rewardedAd.internalRewardedAd.getRewardParams();
            // The auction secret is appended to the list returned by getRewardParams before the
            // tracking URL is built from it.
            rewardParams.add(mediator.getAuctionSecret());
            LVDOAdUtil.executeHttpGet(mediator.getRewardAdTrackingUrl(rewardParams, true), "reward", null);
        }
        notifyListener(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted(rewardedAd);
            }
        });
    }

    @Override
    public void onRewardedVideoDismissed(Mediator mediator, Object ad) {
        onDone(mediator);
        notifyListener(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoDismissed(rewardedAd);
            }
        });
    }

    @Override
    public void onPrerollAdLoaded(Mediator mediator, View view) {
        onFilled(mediator, view);
    }

    @Override
    public void onPrerollAdFailed(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode) {
        onNoFill(mediator, view, errorCode);
    }

    @Override
    public void onPrerollAdClicked(Mediator mediator, View view) {
        // Click tracking fires before the publisher hears of the click.
        LVDOAdUtil.fireImpressionOrClickTrack(mediator, LVDOConstants.AdStatus.CLICK_IMPRESSION.getMeasure());
        if (prerollListener != null) {
            prerollListener.onPrerollAdClicked(view);
        }
    }

    @Override
    public void onPrerollAdCompleted(Mediator mediator, View view) {
        onDone(mediator);
        if (prerollListener != null) {
            prerollListener.onPrerollAdCompleted(view);
        }
    }

    @Override
    public void onPrerollAdShown(Mediator mediator, View view) {
        onShown(mediator);
        if (prerollListener != null) {
            prerollListener.onPrerollAdShown(view);
        }
    }

    @Override
    public void onPrerollAdShownError(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode) {
        onDone(mediator);
        if (prerollListener != null) {
            prerollListener.onPrerollAdShownError(view);
        }
    }
}
