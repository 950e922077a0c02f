/*
 * Adapts the Tapjoy SDK to the Mediator contract. init connects the SDK, prefetching placements
 * when it has an Activity. The load methods request or reuse a placement and report through the
 * mediation listeners, and the show methods display it. The two placements are static, so
 * prefetches made by TapjoyInitListener and TapjoyPrefetchListener and loads made by any
 * TapjoyMediator instance all share them, and each fresh load replaces the previous object. Show
 * succeeds only when the stored placement reports its content ready, so a load must come first.
 */
package com.elmelia.ads.lw;

import ads.banner.TapjoyAdListener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.List;

public class TapjoyMediator extends Mediator {

    public static final String TAG = "TapjoyMediator";

    /**
     * Shared by every instance and by the init and prefetch listeners; null until a prefetch or
     * load creates one.
     */
    public static TJPlacement rewardedPlacement;
    public static TJPlacement interstitialPlacement;

    public TapjoyMediator(Partner partner, Context context) {
        super(partner, context);
    }

    private void setTapjoyUserId(Context context) {

        // if chocolate is holding a unique user id, then use that for tapjoy as well.
        try {
            // Only a non-empty user id is passed on, and any failure is logged without stopping
            // init.
            if (!TextUtils.isEmpty(Chocolate.getUserId(context))) {
                Tapjoy.setUserID(Chocolate.getUserId(context));
            }
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "", t);
        }
    }


    @Override
    public void init(Context context, List<Partner> partners) {
        boolean activityContext = context instanceof Activity;

        setTapjoyUserId(context);

        // Three cases: when already connected it returns without reconnecting or prefetching; when
        // not connected with an Activity it connects and prefetches; when not connected without an
        // Activity it falls through to a plain connect.
        if (Tapjoy.isConnected() || activityContext ) {
            if(!Tapjoy.isConnected() && activityContext) {
                // with an activity context, connect and prefetch the configured placements.
                String prefetchRvPlacementName = null;
                String prefetchIsPlacementName = null;
                // If several partners share a type, the last one's placement wins. Types other
                // than rewardvideo and interstitial are ignored, and a missing type leaves its
                // name null so TapjoyInitListener skips that prefetch.
                for (Partner p : partners) {
                    if(p.getType().equals("rewardvideo")) {
                        prefetchRvPlacementName = p.getAdPlacement();
                    }else if(p.getType().equals("interstitial")) {
                        prefetchIsPlacementName = p.getAdPlacement();
                    }
                }
                // re-init connect for prefetch ad
                if(!Tapjoy.isConnected() && activityContext) {
                    Hashtable<String, String> connectFlags = new Hashtable<String, String>();
                    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
                    // The SDK key comes from the first partner, so partners must be non-empty
                    // here. The application context goes to connect, while the Activity itself
                    // goes to TapjoyInitListener for setActivity.
                    Tapjoy.connect(context.getApplicationContext(), partners.get(0).getSdkKey(), connectFlags,
                            new TapjoyInitListener(this, context, prefetchRvPlacementName, prefetchIsPlacementName));
                }
            }
            return;
        }
        // not connected and not an activity: connect only, without prefetch
        if(!Tapjoy.isConnected() && !activityContext) {
            initializeOnly(context, partners.get(0).getSdkKey());
            return;
        }
    }

    /**
     * Connects with SDK logging off and a listener that only logs the outcome; used when no
     * Activity is available and as a background retry from the load methods.
     */
    private void initializeOnly(Context context, String tapjoySdkKey) {
        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
        Tapjoy.connect(context.getApplicationContext(), tapjoySdkKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                ElmeliaLogger.d(TAG, "onConnectSuccess");
            }
            @Override
            public void onConnectFailure() {
                ElmeliaLogger.d(TAG, "onConnectFailure");
            }
        });
    }

    @Override
    public void clear() {

    }

    @Override
    public void pause() {
        // nothing for tapjoy
    }

    @Override
    public void resume() {
        // nothing for tapjoy
    }

    @Override
    public void loadRewardedAd() {
        // check if tapjoy connected.  if not, will try again in the bg but not for the current request
        if(!Tapjoy.isConnected()) {
            ElmeliaLogger.w(TAG, "loadRewardedAd. not connected to tapjoy.  will re-attempt.  no-fill this request.");
            // The retry is not awaited: the current request fails at once with INTERNAL_ERROR, and
            // a later load can succeed once the connect has completed.
            initializeOnly(mContext, mPartner.getSdkKey());
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        // Tapjoy is handed the Activity when the mediator has one; an application context is not.
        if (mContext instanceof Activity) {
            Tapjoy.setActivity((Activity) mContext);
        }

        // attempt to re-use an existing pre-cached object if applicable
        if (rewardedPlacement != null && rewardedPlacement.isContentReady() && rewardedPlacement.getListener() != null) {
            TapjoyAdListener tapjoyAdListener = (TapjoyAdListener) rewardedPlacement.getListener();
            tapjoyAdListener.setMediator(this);
            rewardedPlacement.setVideoListener(tapjoyAdListener);
            Tapjoy.setEarnedCurrencyListener(tapjoyAdListener);
            ElmeliaLogger.d(TAG, "loadRewardedAd.  cached tapjoy ad available. " + mPartner.getAdPlacement());

            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoLoaded(this, null);
            }

            return;
        }

        ElmeliaLogger.d(TAG, "loadRewardedAd: " + mPartner.getAdPlacement());

        // Otherwise a new placement replaces the shared one, with one listener registered for
        // placement, video and earned-currency callbacks before requestContent starts the fetch.
        TapjoyAdListener tapjoyAdListener = new TapjoyAdListener(this, true);
        rewardedPlacement = Tapjoy.getPlacement(mPartner.getAdPlacement(), tapjoyAdListener);
        rewardedPlacement.setVideoListener(tapjoyAdListener);
        Tapjoy.setEarnedCurrencyListener(tapjoyAdListener);
        rewardedPlacement.requestContent();

    }

    @Override
    public void loadInterstitialAd() {
        // check if tapjoy connected.  if not, will try again in the bg but not for the current request
        if(!Tapjoy.isConnected()) {
            ElmeliaLogger.w(TAG, "loadInterstitialAd. not connected to tapjoy.  will re-attempt.  no-fill this request.");
            initializeOnly(mContext, mPartner.getSdkKey());
            if ( mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }

        if (mContext instanceof Activity) {
            Tapjoy.setActivity((Activity) mContext);
        }

        // attempt to re-use an existing pre-cached object if applicable
        if (interstitialPlacement != null && interstitialPlacement.isContentReady() && interstitialPlacement.getListener() != null) {
            // Same reuse rule as the rewarded path, but interstitials set no earned-currency
            // listener.
            TapjoyAdListener tapjoyAdListener = (TapjoyAdListener) interstitialPlacement.getListener();
            tapjoyAdListener.setMediator(this);
            interstitialPlacement.setVideoListener(tapjoyAdListener);
            ElmeliaLogger.d(TAG, "loadInterstitialAd.  cached tapjoy ad available. " + mPartner.getAdPlacement());

            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded(this, null);
            }

            return;
        }

        ElmeliaLogger.d(TAG, "loadInterstitialAd: " + mPartner.getAdPlacement());

        TapjoyAdListener tapjoyAdListener = new TapjoyAdListener(this, false);
        interstitialPlacement = Tapjoy.getPlacement(mPartner.getAdPlacement(), tapjoyAdListener);
        interstitialPlacement.setVideoListener(tapjoyAdListener);
        interstitialPlacement.requestContent();

    }

    @Override
    public void showRewardedAd() {
        // Showing needs a ready shared placement; otherwise the failure goes to
        // onRewardedVideoShownError rather than to a load-failure callback.
        if (rewardedPlacement != null && rewardedPlacement.isContentReady()) {
            rewardedPlacement.showContent();
        } else {
            ElmeliaLogger.d(TAG, "No direct play video to show");
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShownError(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void showInterstitialAd() {
        if (interstitialPlacement != null && interstitialPlacement.isContentReady()) {
            interstitialPlacement.showContent();
        } else {
            ElmeliaLogger.d(TAG, "No direct play video to show");
            if (mInterstitialListener != null) {
                // Interstitial show failures use onInterstitialFailed, the same callback used for
                // load failures.
                mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR );
            }
        }
    }

    @Override
    public void showBannerAd() {

    }

    @Override
    public void showNativeAd() {

    }

    @Override
    public void showPushdownAd() {

    }

}
