/*
 * Adapts the Vungle SDK to the Mediator contract for four ad formats: in-view native, pre-roll
 * native, interstitial and rewarded, with the banner and pushdown methods left empty. init starts
 * the SDK and then prefetches each partner placement in turn. The load methods first ask
 * canPlayAd, fall back to Vungle.loadAd, and report the outcome to the matching listener inherited
 * from Mediator. The two native formats keep their ad and rendered view in shared fields that
 * clear, pause, resume and the play callbacks all act on. The full-screen formats record their
 * placement in placementId during load, so a show call depends on an earlier load.
 */
package com.elmelia.ads.lw;

import ads.banner.VungleInitCallback;
import ads.banner.PrefetchCallback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;

import java.util.List;

public class VungleMediator extends Mediator {
    public static final String TAG = "VungleMediator";
    /**
     * Static, so every instance in the process shares it: once any instance has run setGDPR, all
     * later instances skip the consent update.
     */
    public static boolean sIsGDPRInitialized;
    /**
     * Placement used by the full-screen paths. Only loadAd sets it, and only after the SDK reports
     * itself initialized; renderInterstitial and renderRewardedAd read it, so it stays null until
     * a load has got past that check.
     */
    public String placementId;

    /* *******************************************************************************************************
        CALLBACK
     ****************************************************************************************************** */

    public PlayAdCallback inviewCallback = new PlayAdCallback() {
        // inviewCallback is handed to getNativeAd by loadVungleInviewAd and reports to
        // mBannerListener. When play ends, a click is reported before a close. The close receives
        // the view before cleanupNativeAdView detaches and drops it. A play that was neither
        // clicked nor completed reports nothing but is still cleaned up.
        @Override
        public void onAdEnd(String id, boolean completed, boolean clicked) {
            ElmeliaLogger.i(TAG, "native inview onAdEnd  id: " + id + " completed: " + completed + " clicked: " + clicked);
            if (mBannerListener == null)
                return;

            if (clicked)
                mBannerListener.onBannerAdClicked(VungleMediator.this, null);

            if (completed)
                mBannerListener.onBannerAdClosed(VungleMediator.this, vungleNativeAdView);

            // Runs after both listener calls, so they still see the view; afterwards
            // vungleNativeAdView is null, while vungleNativeAd itself is kept until clear.
            cleanupNativeAdView();
        }

        @Override
        public void onAdStart(String id) {
            ElmeliaLogger.i(TAG, "native inview onAdStart id: " + id);
        }

        @Override
        public void onError(String id, Throwable exception) {
            // An error reports INTERNAL_ERROR but leaves the view attached and the fields set;
            // clear or a later end of play removes them.
            ElmeliaLogger.i(TAG, "native inview. onError id: " + id + "  Error: " + exception);
            if (mBannerListener != null)
                mBannerListener.onBannerAdFailed(VungleMediator.this, vungleNativeAdView, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    };

    /**
     * Used by loadVunglePreRollAd and reports to mPrerollVideoListener. It mirrors inviewCallback,
     * except that the start of play is reported as shown and a completed play as completed rather
     * than closed.
     */
    public PlayAdCallback prerollCallback = new PlayAdCallback() {
        @Override
        public void onAdEnd(String id, boolean completed, boolean clicked) {
            ElmeliaLogger.i(TAG, "preroll onAdEnd  id: " + id + " completed: " + completed + " clicked: " + clicked);
            if (mPrerollVideoListener == null)
                return;

            if (clicked)
                mPrerollVideoListener.onPrerollAdClicked(VungleMediator.this, null);

            if (completed)
                mPrerollVideoListener.onPrerollAdCompleted(VungleMediator.this, vungleNativeAdView);

            cleanupNativeAdView();
        }

        @Override
        public void onAdStart(String id) {
            ElmeliaLogger.i(TAG, "preroll onAdStart id: " + id);
            if (mPrerollVideoListener != null)
                mPrerollVideoListener.onPrerollAdShown(VungleMediator.this, vungleNativeAdView);
        }

        @Override
        public void onError(String id, Throwable exception) {
            ElmeliaLogger.i(TAG, "preroll onError id: " + id + "  Error: " + exception);
            if (mPrerollVideoListener != null)
                mPrerollVideoListener.onPrerollAdFailed(VungleMediator.this, vungleNativeAdView, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    };

    /* *******************************************************************************************************
        VARIABLES
     ****************************************************************************************************** */

    public VungleNativeAd vungleNativeAd;
    /**
     * The in-view and pre-roll paths store their ad and rendered view in these same two fields, so
     * loading one format replaces whatever the other had put there. clear, pause and resume act on
     * whichever ad is current.
     */
    public View vungleNativeAdView;

    /* *******************************************************************************************************
        CONSTRUCTOR
     ****************************************************************************************************** */

    public VungleMediator(final Partner p, final Context context) {
        super(p, context);
    }

    /* *******************************************************************************************************
        CLEAR
     ****************************************************************************************************** */

    @Override
    public void clear() {
        // Hides the ad before ending its display. If either call throws, the assignment to null is
        // skipped and the reference stays, but the view is still detached below.
        if (vungleNativeAd != null) {
            try {
                ElmeliaLogger.i(TAG, "clear vungle native ad");
                vungleNativeAd.setAdVisibility(false);
                vungleNativeAd.finishDisplayingAd();
                vungleNativeAd = null;
            } catch (Throwable t) {
                ElmeliaLogger.e(TAG, "clear failed to clean up vungle native ad", t);
            }
        }
        // Runs whether or not a native ad was held, so a view left without its ad is also
        // released.
        cleanupNativeAdView();
    }

    /**
     * Detaches the rendered view from its parent ViewGroup and nulls the field. The null step sits
     * outside the try, so the field is dropped even when removal throws; a second call finds null
     * and does nothing.
     */
    private void cleanupNativeAdView(){
        if (vungleNativeAdView != null) {
            try {
                if (vungleNativeAdView.getParent() != null)
                    ((ViewGroup)vungleNativeAdView.getParent()).removeView(vungleNativeAdView);
            } catch (Throwable t) {
                ElmeliaLogger.e(TAG, "clear failed to remove view: " + t);
            }
            vungleNativeAdView = null;
        }
    }

    /* *******************************************************************************************************
        INIT
     ****************************************************************************************************** */

    @Override
    public int minSDKIntVersion() {
        // KITKAT is API level 19; init compares the device level against this value.
        return Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void init(final Context context, final List<Partner> partners) {
        ElmeliaLogger.i(TAG, "init partners: " + partners);

        // On older devices init returns before the user id and SDK start, so no prefetch happens
        // either.
        if (Build.VERSION.SDK_INT < minSDKIntVersion()) {
            ElmeliaLogger.e(TAG, "Skipping init on partner: " + "vungle min sdk not met: " + minSDKIntVersion() + " device: " + Build.VERSION.SDK_INT);
            return;
        }

        try {
            // The user id is passed only when it is non-empty; a failure here is logged and init
            // carries on.
            if (!TextUtils.isEmpty(Chocolate.getUserId(context)))
                Vungle.setUserLegacyID(Chocolate.getUserId(context));
        } catch (final Throwable t) {
            ElmeliaLogger.e(TAG, "init. failed when trying to Vungle.setUserLegacyID", t);
        }

        // The app id comes only from the first partner's ad unit id. A null or empty list leaves
        // it null and ends init, which also means nativePrefetch is never reached with a null
        // list.
        String appId = null;
        if (partners != null && partners.size() > 0)
            appId = partners.get(0).getAdUnitId();
        if (appId == null) {
            ElmeliaLogger.e(TAG, "init() failed; appId null; check console now");
            return;
        }

        // When the SDK is already running, prefetch starts at once. Otherwise it waits for the
        // init callback's onSuccess, and nothing is prefetched unless that success arrives.
        if (!Vungle.isInitialized()) {
            Vungle.init(appId, context.getApplicationContext(), new VungleInitCallback() {
                @Override
                public void onSuccess() {
                    nativePrefetch(partners);
                }
            });
        } else
            nativePrefetch(partners);
    }

    /**
     * Loads partners one at a time: it removes the head of the list, loads its placement, and
     * recurses from the callback's onComplete. The list given to init is emptied as this runs.
     * Example: for [A, B, C], A (which also supplied the app id) loads first, B after A completes,
     * then C, and the next call finds size 0 and stops. If loadAd throws, the chain ends and the
     * remaining partners are not loaded.
     */
    private void nativePrefetch(final List<Partner> partners) {
        if (partners.size() == 0)
            return;

        final Partner p = partners.remove(0);
        try {
            ElmeliaLogger.i(TAG, "Vungle NativePrefetch: " + p.getType());
            // prefetch the remaining partners one after another
            Vungle.loadAd(p.getAdPlacement(), new PrefetchCallback(p.getType()) {

                @Override
                public void onComplete() {
                    nativePrefetch(partners);
                }
            });
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "nativePrefetch failed: " + t);
        }
    }

    /* *******************************************************************************************************
        LOAD: N/A
     ****************************************************************************************************** */

    @Override
    public void showBannerAd() {
        //N/A
    }

    /* *******************************************************************************************************
        LOAD: PRE-ROLL
     ****************************************************************************************************** */

    @Override
    public void loadPreRollAd() {
        // A placement already cached builds the native ad at once; otherwise Vungle.loadAd fetches
        // it and loadVunglePreRollAd runs from onAdLoad. A load error reaches the listener as
        // NO_FILL with no view.
        if (Vungle.canPlayAd(mPartner.getAdPlacement())) {
            ElmeliaLogger.i(TAG, "canPlayAd is true for: " + mPartner.getAdPlacement());
            loadVunglePreRollAd();
        }
        else {
            Vungle.loadAd(mPartner.getAdPlacement(), new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {
                    ElmeliaLogger.i(TAG, "onAdLoaded: id: " + id);
                    loadVunglePreRollAd();
                }

                @Override
                public void onError(String id, Throwable exception) {
                    ElmeliaLogger.i(TAG, "Vungle.loadAd failed: " + id + "  Error: " + exception);
                    if (mPrerollVideoListener == null)
                        return;

                    mPrerollVideoListener.onPrerollAdFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            });
        }
    }

    @Override
    public void showPreRollAd(final PreRollVideoAd adRoot) {
        try {
            // Relies on a successful loadPreRollAd having set the view. The container's children
            // are removed first so that only this ad's view is shown; exceptions here are only
            // logged.
            if (adRoot != null && vungleNativeAdView != null) {
                adRoot.removeAllViews();
                adRoot.addView(vungleNativeAdView);
            } else {
                mPrerollVideoListener.onPrerollAdFailed(this, getView(), LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        } catch (final Throwable t) {
            ElmeliaLogger.e(TAG, "showPreRollAd failed: " + t);
        }
    }

    /**
     * Builds an unmuted, MREC-sized native ad for the partner placement, wires prerollCallback for
     * play events, and renders its view. A missing ad gives NO_FILL. A missing view or any
     * exception gives INTERNAL_ERROR. A rendered view is passed to onPrerollAdLoaded.
     */
    private void loadVunglePreRollAd() {
        try {
            ElmeliaLogger.i(TAG, "loadVunglePreRollAd placement: " + mPartner.getAdPlacement());
            AdConfig adConfig = new AdConfig();
            adConfig.setMuted(false);
            adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);

            // A null result is treated as no fill; the earlier view field is left as it was.
            vungleNativeAd = Vungle.getNativeAd(mPartner.getAdPlacement(), adConfig, prerollCallback);
            if (vungleNativeAd == null) {
                ElmeliaLogger.i(TAG, "loadVunglePreRollAd: vungleNativeAd is null.  failed to getNativeAd");
                if (mPrerollVideoListener != null)
                    mPrerollVideoListener.onPrerollAdFailed(this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                return;
            }

            vungleNativeAdView = vungleNativeAd.renderNativeView();
            ElmeliaLogger.i(TAG, "loadVunglePreRollAd: vungleNativeAdView: " + vungleNativeAdView);
            // The view stays stored even when there is no listener, so showPreRollAd can still
            // attach it later.
            if (mPrerollVideoListener == null)
                return;

            if (vungleNativeAdView != null)
                mPrerollVideoListener.onPrerollAdLoaded(VungleMediator.this, vungleNativeAdView);
            else
                mPrerollVideoListener.onPrerollAdFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        } catch (final Throwable t) {
            ElmeliaLogger.e(TAG, "loadVunglePreRollAd failed: " + mPartner.getAdPlacement(), t);
            if (mPrerollVideoListener != null)
                mPrerollVideoListener.onPrerollAdFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    /* *******************************************************************************************************
        LOAD: INVIEW
     ****************************************************************************************************** */

    @Override
    public void showNativeAd() {
        // Follows the same cached-or-load pattern as loadPreRollAd, but builds through
        // loadVungleInviewAd and reports to mBannerListener. Loading here ends with the view
        // handed to onBannerAdLoaded, with no separate show step.
        if (Vungle.canPlayAd(mPartner.getAdPlacement())) {
            ElmeliaLogger.i(TAG, "canPlayAd is true for: " + mPartner.getAdPlacement());
            loadVungleInviewAd();
        }
        else {
            Vungle.loadAd(mPartner.getAdPlacement(), new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {
                    ElmeliaLogger.i(TAG, "onAdLoaded: id: " + id);
                    loadVungleInviewAd();
                }

                @Override
                public void onError(String id, Throwable exception) {
                    ElmeliaLogger.i(TAG, "Vungle.loadAd failed: " + id + "  Error: " + exception);
                    if (mBannerListener == null)
                        return;

                    mBannerListener.onBannerAdFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            });
        }
    }

    /**
     * Same steps as loadVunglePreRollAd, except the ad is muted, play events go to inviewCallback,
     * and every outcome is reported to mBannerListener.
     */
    private void loadVungleInviewAd() {
        try {
            ElmeliaLogger.i(TAG, "loadVungleInviewAd placement: " + mPartner.getAdPlacement());
            AdConfig adConfig = new AdConfig();
            adConfig.setMuted(true);
            adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
            vungleNativeAd = Vungle.getNativeAd(mPartner.getAdPlacement(), adConfig, inviewCallback);
            if (vungleNativeAd == null) {
                ElmeliaLogger.i(TAG, "loadVungleInviewAd: vungleNativeAd is null.  failed to getNativeAd");
                if (mBannerListener != null)
                    mBannerListener.onBannerAdFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                return;
            }

            // Replaces the shared view field, so a pre-roll view stored earlier is no longer
            // referenced here.
            vungleNativeAdView = vungleNativeAd.renderNativeView();
            ElmeliaLogger.i(TAG, "loadVungleInviewAd: vungleNativeAdView: " + vungleNativeAdView);
            if (mBannerListener == null)
                return;

            if (vungleNativeAdView != null)
                mBannerListener.onBannerAdLoaded(VungleMediator.this, vungleNativeAdView);
            else
                mBannerListener.onBannerAdFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        } catch (final Throwable t) {
            ElmeliaLogger.e(TAG, "loadVungleInviewAd failed: " + mPartner.getAdPlacement(), t);
            if (mBannerListener != null)
                mBannerListener.onBannerAdFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    /* *******************************************************************************************************
        LOAD: INTERSTITIAL
     ****************************************************************************************************** */

    @Override
    public void loadInterstitialAd() {
        // Shares loadAd with the rewarded path; false selects the interstitial listener for every
        // outcome.
        loadAd(false);
    }

    /**
     * Plays the placement stored by loadAd. A first exception is only logged, and one retry is
     * handed to LVDOAdUtil.postDelayed with a delay of 0. Only a failure of that retry reaches
     * mInterstitialListener, as INTERNAL_ERROR. Errors the SDK reports during play arrive through
     * the PlayAdCallback's onError instead.
     */
    @Override
    public void showInterstitialAd() {
        ElmeliaLogger.d(TAG, "showInterstitialAd() placementId: " + placementId);
        try {
            renderInterstitial();
        } catch (Exception e) {
            ElmeliaLogger.e(TAG, "showInterstitialAd() failed.  re-try.  placementId: " + placementId + " exception: " + e);
            LVDOAdUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderInterstitial();
                    } catch (Exception nested) {
                        ElmeliaLogger.e(TAG, "showInterstitialAd() delayed re-try failed.  placementId: " + placementId + " exception: " + nested);
                        if (mInterstitialListener != null)
                            mInterstitialListener.onInterstitialFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                    }
                }
            }, 0);
        }
    }

    /* *******************************************************************************************************
        LOAD: REWARDED
     ****************************************************************************************************** */

    @Override
    public void loadRewardedAd() {
        // true selects the rewarded listener for every outcome in loadAd.
        loadAd(true);
    }

    /**
     * Uses the same single retry as showInterstitialAd. A failed retry is reported as a shown
     * error, which differs from the load failure used by loadAd.
     */
    @Override
    public void showRewardedAd() {
        ElmeliaLogger.d(TAG, "showRewardedAd() placementId: " + placementId);
        try {
            renderRewardedAd();
        } catch (Exception e) {
            ElmeliaLogger.e(TAG, "showRewardedAd() failed.  re-try.  placementId: " + placementId + " exception: " + e);
            LVDOAdUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderRewardedAd();
                    } catch (Exception nested) {
                        ElmeliaLogger.e(TAG, "showRewardedAd() delayed re-try failed.  placementId: " + placementId + " exception: " + nested);
                        if (mMediationRewardVideoListener != null)
                            mMediationRewardVideoListener.onRewardedVideoShownError(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                    }
                }
            }, 0);
        }
    }

    /* *******************************************************************************************************
        LOAD: HELPERS
     ****************************************************************************************************** */

    private void loadAd(boolean isRewarded) {
        // When the SDK is not running, the request fails at once with INTERNAL_ERROR, and an init
        // is then started with the partner's ad unit id. That lets a later load find the SDK
        // ready; this call does not retry by itself.
        if (!Vungle.isInitialized()) {
            ElmeliaLogger.d(TAG, "loadAd() Vungle is NOT initialized.  Ad fail.  PlacementId: " + placementId + "  appId: " + mPartner.getAdUnitId() + " type: " + mPartner.getType());
            if (isRewarded) {
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            } else {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }
            try {
                // Nothing in this callback is overridden here, so the init result is not acted on
                // by this method.
                Vungle.init(mPartner.getAdUnitId(), mContext.getApplicationContext(), new VungleInitCallback());
            } catch (final Throwable t) {
                ElmeliaLogger.e(TAG, "Vungle init failed: " + t);
            }
            return;
        }

        // placementId is set only past the init check. setGDPR runs before any canPlayAd or loadAd
        // so that the consent state is applied before the first request.
        placementId = mPartner.getAdPlacement();
        setGDPR();

        // A placement that is already cached counts as loaded straight away, with a null view, and
        // no new request is made.
        if (Vungle.canPlayAd(placementId)) {
            ElmeliaLogger.d(TAG, "loadAd() ad cached natively. placementId: " + placementId);
            if (isRewarded) {
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoLoaded(this, null);
                }
            } else {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded(this, null);
                }
            }
            return;
        }

        if (isRewarded)
            loadRewarded(placementId);
        else
            loadInterstitial(placementId);
    }

    /**
     * Requests the placement and maps onAdLoad to onInterstitialLoaded and onError to
     * onInterstitialFailed with INTERNAL_ERROR. The parameter shadows the field of the same name
     * and carries the same value.
     */
    private void loadInterstitial(String placementId) {
        ElmeliaLogger.d(TAG, "loadInterstitial: placementId: " + placementId);
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                ElmeliaLogger.d(TAG, "onAdLoad in loadInterstitial. placementRefId: " + id);
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded(VungleMediator.this, null);
                }
            }

            @Override
            public void onError(String id, Throwable exception) {
                ElmeliaLogger.d(TAG, "onError in loadInterstitial. placementRefId: " + id, exception);
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    /**
     * Rewarded counterpart of loadInterstitial. Load errors go to onRewardedVideoFailed, not to
     * the onRewardedVideoShownError used when play fails.
     */
    private void loadRewarded(String placementId) {
        ElmeliaLogger.d(TAG, "loadRewarded: placementId: " + placementId);
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                ElmeliaLogger.d(TAG, "onAdLoad in loadRewarded() placementRefId: " + id);
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoLoaded(VungleMediator.this, null);
                }
            }

            @Override
            public void onError(String id, Throwable exception) {
                ElmeliaLogger.d(TAG, "onError in loadRewarded() placementRefId: " + id, exception);
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    /* *******************************************************************************************************
        RENDER
     ****************************************************************************************************** */

    private void renderRewardedAd() {
        // Plays with a null AdConfig. When play ends, completion is reported only for a successful
        // view and always before the dismissal, which follows every end. Clicks are only logged on
        // this path.
        Vungle.playAd(placementId, null, new PlayAdCallback() {
            @SuppressWarnings("unused")
            @Override
            public void onAdEnd(String placementRefId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {

                ElmeliaLogger.d(TAG, "onAdEnd() placementRefId: " + placementRefId + " wasSuccessfulView: " + wasSuccessfulView + " wasCallToActionClicked: " + wasCallToActionClicked);
                if (wasSuccessfulView) {
                    if (mMediationRewardVideoListener != null) {
                        mMediationRewardVideoListener.onRewardedVideoCompleted(VungleMediator.this, null);
                    }
                }
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoDismissed(VungleMediator.this, null);
                }
            }

            @Override
            public void onAdStart(String placementRefId) {
                ElmeliaLogger.d(TAG, "onAdStart() placementRefId: " + placementRefId);
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoShown(VungleMediator.this, null);
                }
            }

            @Override
            public void onError(String placementRefId, Throwable throwable) {
                ElmeliaLogger.e(TAG, "onError() placementRefId: " + placementRefId, throwable);
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoShownError(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    private void renderInterstitial() {
        // When play ends, a click is reported before the dismissal, which follows every end; the
        // successful-view flag appears only in the log. Play errors use onInterstitialFailed, the
        // same callback as a load failure.
        Vungle.playAd(placementId, null, new PlayAdCallback() {
            @SuppressWarnings("unused")
            @Override
            public void onAdEnd(String placementRefId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {

                ElmeliaLogger.d(TAG, "onAdEnd() in renderInterstitial() placementRefId: " + placementRefId + " wasSuccessfulView: " + wasSuccessfulView + " wasCallToActionClicked: " + wasCallToActionClicked);
                if (wasCallToActionClicked) {
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialClicked(VungleMediator.this, null);
                    }
                }
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialDismissed(VungleMediator.this, null);
                }
            }

            @Override
            public void onAdStart(String placementRefId) {
                ElmeliaLogger.d(TAG, "onAdStart() in renderInterstitial() placementRefId: " + placementRefId);
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialShown(VungleMediator.this, null);
                }
            }

            @Override
            public void onError(String placementRefId, Throwable throwable) {
                ElmeliaLogger.e(TAG, "onError() in renderInterstitial() placementRefId: " + placementRefId, throwable);
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(VungleMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    /* *******************************************************************************************************
        GDPR
     ****************************************************************************************************** */
    @Override
    public boolean isGDPRReady() {
        // Always reports ready; the consent itself is applied by setGDPR during the first
        // full-screen load.
        return true;
    }

    /**
     * Applies consent at most once per process. The static flag is set before the try, so a call
     * that throws is not repeated by later loads. For a user subject to GDPR the SDK is set to
     * opted out; for any other user no consent call is made.
     */
    private void setGDPR() {
        if (sIsGDPRInitialized)
            return;

        sIsGDPRInitialized = true;
        try {
            // As the other partners are told, a user under GDPR has not given consent.
            if (Chocolate.isSubjectToGDPR(mContext)) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }
        } catch (final Throwable t) {
            ElmeliaLogger.e(TAG, "", t);
        }
    }

    /* *******************************************************************************************************
        OTHER
     ****************************************************************************************************** */

    @Override
    public void showPushdownAd() {
        //N/A
    }

    /* *******************************************************************************************************
        PAUSE & RESUME
     ****************************************************************************************************** */

    @Override
    public void pause() {
        // Only hides the native ad held in vungleNativeAd; full-screen ads are unaffected. With no
        // native ad, both pause and resume do nothing, and any failure is only logged.
        try {
            if (vungleNativeAd != null)
                vungleNativeAd.setAdVisibility(false);
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "pause failed(): " + t);
        }
    }

    /**
     * Reverses pause by making the current native ad visible again.
     */
    @Override
    public void resume() {
        try {
            if (vungleNativeAd != null)
                vungleNativeAd.setAdVisibility(true);
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "resume failed(): " + t);
        }
    }
}
