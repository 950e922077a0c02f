/*
 * Adapts the Google Mobile Ads SDK to the Mediator contract for banner, interstitial,
 * rewarded-video and preroll ads. Interstitial and rewarded loads run as a waterfall. The current
 * partner and its related partners are sorted with partnerComparator and the first is tried. Each
 * load failure sends a no-fill tracker and moves to the next partner until none remain, and then
 * the listener gets a failure. The interstitial and rewarded ad objects and their unit ids are
 * static, so an ad fetched by nativePrefetch on the UI thread can be served by a later load, which
 * maps it back to its partner by unit id. Banner views are cached by partner name and reused only
 * for the same Context, and the COPPA value read in the constructor sets the child-directed tag on
 * every request.
 */
package com.elmelia.ads.lw;

import ads.banner.PrefetchInterstitialListener;
import ads.banner.PrefetchRewardedListener;
import ads.banner.ErrorCodeMapper;
import ads.banner.PrerollCallback;
import ads.banner.GoogleVideoController;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleMediator extends Mediator {
    public static final String TAG = "GoogleMediator";
    public AdView bannerAdView;
    /**
     * Shared by all instances. It holds either a prefetched interstitial or the one from the last
     * load attempt, and a new object replaces it whenever it is not loaded.
     */
    public static InterstitialAd sInterstitialAd;
    /**
     * Shared rewarded ad taken from MobileAds.getRewardedVideoAdInstance. It is set to null after
     * close so that the next load or prefetch fetches the instance again.
     */
    public static RewardedVideoAd sRewardedVideoAd;
    /**
     * Unit id the shared rewarded ad was last requested with, which getPartner uses to map a
     * reused ad back to its partner. It is reset to null when a load attempt throws.
     */
    public static String sRewardedAdUnitId;
    public static String sInterstitialAdUnitId;
    /**
     * Compared ignoring case against childTargeted, so "true" or "TRUE" also mark requests as
     * child-directed. Any other non-null value sends an explicit false.
     */
    public static final String TRUE = "True";
    public GoogleVideoController mVideoController;
    /**
     * Null means no child-directed tag is sent at all. It is set only in the constructor, from the
     * request's COPPA config.
     */
    public String childTargeted;

    /**
     * Snapshot of every partner in the waterfall, taken before the related list is consumed by
     * removeFirst, so that getPartner can still find any of them. The load methods only append to
     * it.
     */
    public List<Partner> originalPartners = new ArrayList<Partner>(3);
    /**
     * Lets onAdClicked and onAdLeftApplication together report at most one interstitial click per
     * instance. This class never sets it back to false.
     */
    public boolean isInterstitialClicked;
    public boolean isBannerClicked;
    /**
     * Set on the first onRewarded callback so the completion is reported only once, even if the
     * SDK calls onRewarded again.
     */
    public boolean isRewarded;
    /**
     * Last non-null reward item from the SDK. This class only logs it.
     */
    public RewardItem rewardItem;

    public GoogleMediator(Partner partner, Context context) {
        super(partner, context);
        ElmeliaLogger.d(TAG, "[new instantiation] GoogleMediator(parter, context)");
        // mLvdoAdRequest is read after super(partner, context) returns. If it or its COPPA config
        // is null, childTargeted stays null and requests carry no child tag.
        if (mLvdoAdRequest != null
                && mLvdoAdRequest.getCOPPAConfig() != null) {
            childTargeted = mLvdoAdRequest.getCOPPAConfig();
        }
    }

    @Override
    public void init(Context cxt,List<Partner> partners) {
        // In the EEA or an unknown region, an unknown consent status is changed to
        // NON_PERSONALIZED before any SDK initialization. A failure here is only logged, so
        // initialization still goes on.
        if(partners != null && !partners.isEmpty()){
            try {
                if (ConsentInformation.getInstance(cxt).isRequestLocationInEeaOrUnknown()) {
                    final ConsentStatus consentStatus = ConsentInformation.getInstance(cxt).getConsentStatus();
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        ConsentInformation.getInstance(cxt).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    }
                }
            } catch (Throwable t) {
                ElmeliaLogger.e(TAG, "init. failed to set GDPR consent status", t);
            }

            // MobileAds.initialize runs once per distinct ad unit id. The id is marked before the
            // type check, so a repeated id is skipped even if its type differs. Example: partners
            // A/rewardvideo, A/interstitial and B/inview give two initialize calls, for A and B.
            Set<String> initializedAdUnitId = new HashSet<String>(16);
            for (int i = 0; i < partners.size(); i++) {
                Partner p = partners.get(i);
                if (!initializedAdUnitId.contains(p.getAdUnitId())) {
                    initializedAdUnitId.add(p.getAdUnitId());
                    // The three known types make the same call. Any other type skips initialize
                    // but is still logged and its id still marked.
                    if(p.getType().equals("rewardvideo")){
                        MobileAds.initialize(cxt, p.getAdUnitId());
                    } else if(p.getType().equals("interstitial")){
                        MobileAds.initialize(cxt, p.getAdUnitId());
                    } else if(p.getType().equals("inview")){
                        MobileAds.initialize(cxt, p.getAdUnitId());
                    }
                    ElmeliaLogger.d(TAG, "init " + p.getPartnerName() + " " + p.getType() + " adUnitId: "
                            + p.getAdUnitId());
                }
            }
        }

    }

    private String getAdType() {
        // Returns an empty string for a missing partner or type, so the equals checks that call it
        // never see null.
        return (mPartner != null && mPartner.getType() != null) ? mPartner.getType() : "";
    }

    @Override
    public boolean isBannerSupported() {
        // Only 300x250, 320x50 and 728x90 are accepted. These are exactly the sizes showBannerAd
        // maps to Google AdSize constants, so the two methods must change together.
        if (mLvdoAdSize.getWidth() == 300 && mLvdoAdSize.getHeight() == 250) {
            return true;
        }
        if (mLvdoAdSize.getWidth() == 320 && mLvdoAdSize.getHeight() == 50) {
            return true;
        }
        if (mLvdoAdSize.getWidth() == 728 && mLvdoAdSize.getHeight() == 90) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAutoCloseSupported() {
        // Rewarded video and preroll report auto-close support. Every other type, including an
        // empty one, returns false.
        if(getAdType().equals("rewardvideo")){
            return true;
        }else if(getAdType().equals("preroll")){
            return true;
        }
        return false;
    }
    @Override
    public boolean isGDPRReady(){
        return true;
    }

    @Override
    public boolean isConcurrentRequestAllowed(final String adType) {
        // A rewarded request may run concurrently only when this is not a prefetch, since a
        // prefetch and a load would both use the one static sRewardedVideoAd. Every other type
        // always allows it.
        if(adType.equals("rewardvideo"))
            return !isPrefetch();
        else{
            return true;
        }
    }

    @Override
    public boolean isAdReadyToShow() {

        // Full-screen types are ready only when the shared SDK object reports loaded. Other types
        // defer to the superclass.
        if (getAdType().equals("interstitial")) {
            return hasFullScreenAd(false);
        } else if (getAdType().equals("rewardvideo")) {
            return hasFullScreenAd(true);
        }
        return super.isAdReadyToShow();
    }

    private boolean hasFullScreenAd(final boolean isRewarded) {
        if (isRewarded) {
            return sRewardedVideoAd != null && sRewardedVideoAd.isLoaded();
        } else {
            return sInterstitialAd != null && sInterstitialAd.isLoaded();
        }
    }

    @Override
    public void loadInterstitialAd() {
        // startTime marks the start of the whole waterfall, not of each attempt, so every no-fill
        // tracker gets the time elapsed since this call.
        startTime = System.currentTimeMillis();
        // The primary partner joins its related partners so that sorting ranks them all together.
        // Example: with primary A and related B and C, if partnerComparator orders them C, A, B,
        // then C becomes mPartner and A, B stay queued as fallbacks.
        getRelatedPartners().add(mPartner);
        Collections.sort(getRelatedPartners(), Mediator.partnerComparator);

        // Copied before removeFirst so that the partner tried first can still be found by
        // getPartner.
        originalPartners.addAll(getRelatedPartners());
        mPartner = getRelatedPartners().removeFirst();
        for (Partner p : originalPartners) {
            ElmeliaLogger.d(TAG, "loadInterstitialAd. instance: " + p.getType() + " "
                    + p.getPartnerName() + " " + p.getPartnerId() + " " + p.getAdNetworkId());
        }

        loadInterstitialInstances();
    }

    private Partner getPartner(String adUnitId) {
        if (originalPartners != null && adUnitId != null) {
            for (Partner partner : originalPartners) {
                // Compares through string concatenation, so a partner with a null unit id becomes
                // "null" instead of throwing. With no match, or a null adUnitId, the current
                // mPartner is returned unchanged.
                if (adUnitId.equals("" + partner.getAdUnitId())) {
                    ElmeliaLogger.d(
                            TAG,
                            "found cached " + partner.getPartnerName() + " " + partner.getType()
                                    + " " + partner.getPartnerId() + " " + partner.getAdUnitId());
                    return partner;
                }
            }
        }
        return mPartner;
    }

    private void loadInterstitialInstances() {
        ElmeliaLogger.d(TAG, "loadInterstitialInstances() number of instances: "
                + originalPartners.size());
        // A new listener is built for each attempt. Its callbacks read mPartner at call time, so
        // they always refer to the partner being tried.
        AdListener adListener = new AdListener() {

            @Override
            public void onAdClicked() {
                ElmeliaLogger.i(TAG, "loadInterstitialAd onAdClicked()");
                // A click is reported once, by whichever of onAdClicked or onAdLeftApplication
                // comes first.
                if (mInterstitialListener != null && !isInterstitialClicked) {
                    isInterstitialClicked = true;
                    mInterstitialListener.onInterstitialClicked(GoogleMediator.this, sInterstitialAd);
                }
            }

            @Override
            public void onAdClosed() {
                ElmeliaLogger.i(TAG, "loadInterstitialAd onAdClosed()");
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialDismissed(GoogleMediator.this, sInterstitialAd);
                }
            }

            @Override
            public void onAdFailedToLoad(int googleErrorCode) {
                ElmeliaLogger.i(TAG, "loadInterstitialAd onAdFailedToLoad() googleErrorNum: "
                        + googleErrorCode + " adUnitId: " + mPartner.getAdUnitId());

                // While partners remain, the failed partner gets a no-fill tracker, mPartner
                // advances and loading recurses. Example: with queue B, C after A fails, B is
                // tried. If B fails, C is tried. If C also fails, the list is empty and
                // onInterstitialFailed is called.
                if (getRelatedPartners().size() > 0) {
                    ElmeliaLogger.i(
                            TAG,
                            "onAdFailedToLoad() sent no-fill for " + mPartner.getAdUnitId()
                                    + " ad network id: " + mPartner.getAdNetworkId());
                    sendNoFillTracker(
                            mContext,
                            GoogleMediator.this,
                            mPartner,
                            (int) (System.currentTimeMillis() - startTime));
                    mPartner = getRelatedPartners().removeFirst();
                    ElmeliaLogger.i(TAG, "onAdFailedToLoad() make another attempt for "
                            + mPartner.getAdUnitId() + " ad network id: " + mPartner.getAdNetworkId());
                    loadInterstitialInstances();
                } else {
                    if (mInterstitialListener != null) {
                        // The Google error code is not passed on. The final failure always reports
                        // INTERNAL_ERROR.
                        mInterstitialListener.onInterstitialFailed(GoogleMediator.this, null,
                                LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                    }
                }
            }

            @Override
            public void onAdImpression() {
                ElmeliaLogger.i(TAG, "loadInterstitialAd onAdImpression()");
            }

            @Override
            public void onAdLeftApplication() {
                ElmeliaLogger.i(TAG, "loadInterstitialAd onAdLeftApplication()");
                if (mInterstitialListener != null && !isInterstitialClicked) {
                    isInterstitialClicked = true;
                    mInterstitialListener.onInterstitialClicked(GoogleMediator.this, sInterstitialAd);
                }
            }

            @Override
            public void onAdLoaded() {
                ElmeliaLogger.i(TAG, "loadInterstitialAd onAdLoaded()");
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded(GoogleMediator.this, sInterstitialAd);
                }
            }

            @Override
            public void onAdOpened() {
                ElmeliaLogger.i(TAG, "loadInterstitialAd onAdOpened()");
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialShown(GoogleMediator.this, sInterstitialAd);
                }
            }
        };

        try {
            // A loaded shared ad is served without a network request. mPartner is switched to the
            // partner the ad was loaded for, and onAdLoaded is called right away to notify the
            // listener.
            if (sInterstitialAd != null && sInterstitialAd.isLoaded()) {
                mPartner = getPartner(sInterstitialAdUnitId);
                sInterstitialAd.setAdListener(adListener);
                adListener.onAdLoaded();
                ElmeliaLogger.i(TAG, "loadInterstitialAd: has cached interstitial ad");
            } else {
                // A new InterstitialAd is created for each attempt because the unit id is set on
                // the object. The id is kept statically so that a later reuse can find its
                // partner.
                sInterstitialAd = new InterstitialAd(mContext);
                sInterstitialAdUnitId = mPartner.getAdUnitId();
                sInterstitialAd.setAdUnitId(sInterstitialAdUnitId);
                sInterstitialAd.setImmersiveMode(true);
                sInterstitialAd.setAdListener(adListener);
                ElmeliaLogger.i(TAG, "loadInterstitialAd adUnitId: " + sInterstitialAdUnitId);
                sInterstitialAd.loadAd(getAdRequest());
            }
        } catch (Throwable e) {
            // Any throw clears the shared ad and id so the next load starts fresh. It reports
            // INTERNAL_ERROR without trying the remaining partners.
            ElmeliaLogger.e(TAG, "loadInterstitialInstances failed:", e);
            sInterstitialAd = null;
            sInterstitialAdUnitId = null;
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(GoogleMediator.this, null,
                        LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void showInterstitialAd() {
        // If no ad is loaded, nothing is shown and no callback is sent.
        if (sInterstitialAd != null && sInterstitialAd.isLoaded()) {
            sInterstitialAd.show();
        }
    }

    @Override
    public void loadRewardedAd() {
        startTime = System.currentTimeMillis();
        try {
            // The user id is set on the rewarded singleton only when non-empty. Any failure here
            // is logged and loading continues.
            if (!TextUtils.isEmpty(Chocolate.getUserId(mContext))) {
                MobileAds.getRewardedVideoAdInstance(mContext).setUserId(
                        Chocolate.getUserId(mContext));
            }
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "", e);
        }

        // Same waterfall setup as loadInterstitialAd: sort all partners, try the first and keep
        // the rest as fallbacks.
        getRelatedPartners().add(mPartner);
        Collections.sort(getRelatedPartners(), Mediator.partnerComparator);

        originalPartners.addAll(getRelatedPartners());
        mPartner = getRelatedPartners().removeFirst();
        for (Partner p : originalPartners) {
            ElmeliaLogger.d(TAG, "loadRewardedAd. instance: " + p.getType() + " "
                    + p.getPartnerName() + " " + p.getPartnerId() + " " + p.getAdNetworkId());
        }

        loadRewardedInstances();
    }

    private void loadRewardedInstances() {
        ElmeliaLogger.d(TAG, "loadRewardedInstances() number of instances: " + originalPartners.size());
        RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem item) {
                ElmeliaLogger.i(
                        TAG,
                        "onRewarded() isRewarded: " + isRewarded + " rewardItem: " + item
                                + " mMediationRewardVideoListener: " + mMediationRewardVideoListener);
                // A null item leaves the earlier rewardItem in place.
                if (item != null) {
                    rewardItem = item;
                }

                // Completion is reported once per instance, and null is passed instead of the
                // SDK's reward item.
                if (mMediationRewardVideoListener != null && !isRewarded) {
                    isRewarded = true;
                    mMediationRewardVideoListener.onRewardedVideoCompleted(GoogleMediator.this, null);
                }
                // With auto-close on, dismissal is reported right after the reward by calling the
                // close handler directly, which also destroys the shared ad.
                if (isAutoClose()) {
                    onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                ElmeliaLogger.i(TAG, "onRewardedVideoAdClosed()");
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoDismissed(GoogleMediator.this,
                            sRewardedVideoAd);
                }
                // Destroying the shared ad and setting it to null makes the next load or prefetch
                // fetch a fresh instance from MobileAds.
                if (sRewardedVideoAd != null) {
                    try {
                        sRewardedVideoAd.destroy(mContext);
                        sRewardedVideoAd = null;
                        ElmeliaLogger.d(TAG, "onRewardedVideoAdClosed Rewarded Ad Destroyed");
                    } catch (Exception e) {
                        ElmeliaLogger.e(TAG, "onRewardedVideoAdClosed destroy failed: " + e);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int googleErrorCode) {
                ElmeliaLogger.i(TAG, "onRewardedVideoAdFailedToLoad() googleErrorNum: "
                        + googleErrorCode + " adUnitId: " + mPartner.getAdUnitId());

                // Same waterfall as the interstitial path. Unlike that path, the final failure
                // maps the Google error code through ErrorCodeMapper.
                if (getRelatedPartners().size() > 0) {
                    ElmeliaLogger.i(TAG, "onRewardedVideoAdFailedToLoad() sent no-fill for "
                            + mPartner.getAdUnitId() + " ad network id: " + mPartner.getAdNetworkId());
                    sendNoFillTracker(mContext, GoogleMediator.this, mPartner,
                            (int) (System.currentTimeMillis() - startTime));
                    mPartner = getRelatedPartners().removeFirst();
                    ElmeliaLogger.i(TAG, "onRewardedVideoAdFailedToLoad() make another attempt for "
                            + mPartner.getAdUnitId() + " ad network id: " + mPartner.getAdNetworkId());
                    loadRewardedInstances();
                } else {
                    if (mMediationRewardVideoListener != null) {
                        mMediationRewardVideoListener.onRewardedVideoFailed(GoogleMediator.this,
                                sRewardedVideoAd, ErrorCodeMapper.toErrorCode(googleErrorCode));
                    }
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                ElmeliaLogger.i(TAG, "onRewardedVideoAdLeftApplication()");

            }

            @Override
            public void onRewardedVideoAdLoaded() {
                ElmeliaLogger.i(TAG, "onRewardedVideoAdLoaded()");
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoLoaded(GoogleMediator.this,
                            sRewardedVideoAd);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                ElmeliaLogger.i(TAG, "onRewardedVideoAdOpened()");
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoShown(GoogleMediator.this,
                            sRewardedVideoAd);
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                ElmeliaLogger.i(TAG, "onRewardedVideoCompleted() isRewarded: " + isRewarded
                        + " rewardItem: " + rewardItem);
            }

            @Override
            public void onRewardedVideoStarted() {
                ElmeliaLogger.i(TAG, "onRewardedVideoStarted()");
            }
        };

        try {
            // Reuse path: the ad loaded by a prefetch or an earlier load is served at once,
            // mPartner is matched by the stored unit id and onRewardedVideoAdLoaded is called
            // right away.
            if (sRewardedVideoAd != null && sRewardedVideoAd.isLoaded()) {
                mPartner = getPartner(sRewardedAdUnitId);
                sRewardedVideoAd.setRewardedVideoAdListener(rewardListener);
                rewardListener.onRewardedVideoAdLoaded();
                ElmeliaLogger.d(TAG, "loadRewardedAd() native ad already loaded; use it.");
            } else {
                // The rewarded instance is fetched again on each attempt and its listener
                // replaced. The unit id goes to loadAd and is not set on the object.
                sRewardedAdUnitId = mPartner.getAdUnitId();
                sRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
                sRewardedVideoAd.setRewardedVideoAdListener(rewardListener);
                ElmeliaLogger.i(TAG, "loadRewardedAd: " + sRewardedAdUnitId);
                sRewardedVideoAd.loadAd(sRewardedAdUnitId, getAdRequest());
            }
        } catch (Exception ex) {
            // Clears the shared state and reports INTERNAL_ERROR without trying the remaining
            // partners.
            ElmeliaLogger.e(TAG, "loadRewardedInstances failed:", ex);
            sRewardedVideoAd = null;
            sRewardedAdUnitId = null;
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoFailed(GoogleMediator.this, null,
                        LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void showRewardedAd() {
        // If no ad is loaded, nothing is shown and no callback is sent.
        if (sRewardedVideoAd != null && sRewardedVideoAd.isLoaded()) {
            ElmeliaLogger.i(TAG, " showRewardedAd()");
            sRewardedVideoAd.show();
        }
    }

    @Override
    public void pause() {
        // The rewarded ad and the banner each have their own try, so a failure in one does not
        // skip the other. resume uses the same pattern.
        if (sRewardedVideoAd != null) {
            try {
                sRewardedVideoAd.pause(mContext);
            } catch (Exception ex) {
                ElmeliaLogger.e(TAG, "google rewarded pause failed: " + ex);
            }
        }
        if (bannerAdView != null) {
            try {
                bannerAdView.pause();
            } catch (Exception ex) {
                ElmeliaLogger.e(TAG, "google banner pause failed: " + ex);
            }
        }
    }

    @Override
    public void resume() {
        if (sRewardedVideoAd != null) {
            try {
                sRewardedVideoAd.resume(mContext);
            } catch (Exception ex) {
                ElmeliaLogger.e(TAG, "google rewarded resume failed: " + ex);
            }
        }
        if (bannerAdView != null) {
            try {
                bannerAdView.resume();
            } catch (Exception ex) {
                ElmeliaLogger.e(TAG, "google banner resume failed: " + ex);
            }
        }
    }

    @Override
    public void showBannerAd() {
        // Any size other than the three supported ones loads nothing and sends no banner callback.
        if (mLvdoAdSize.getWidth() == 300 && mLvdoAdSize.getHeight() == 250) {
            showBanner(AdSize.MEDIUM_RECTANGLE);
        } else if (mLvdoAdSize.getWidth() == 320 && mLvdoAdSize.getHeight() == 50) {
            showBanner(AdSize.BANNER);
        } else if (mLvdoAdSize.getWidth() == 728 && mLvdoAdSize.getHeight() == 90) {
            showBanner(AdSize.LEADERBOARD);
        }
    }

    @Override
    public void showPushdownAd() {
    }

    private AdRequest getAdRequest() {
        AdRequest adRequest=null;
        // Three outcomes: a null childTargeted gives a plain request, "True" in any case sets the
        // child-directed tag, and any other value sets it to false. Example: a COPPA value of
        // "false" or "yes" both give false.
        if (childTargeted != null) {
            if (childTargeted.equalsIgnoreCase(TRUE)) {
                adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true)
                        .build();
            } else
                adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false)
                        .build();
        } else {
            adRequest=new AdRequest.Builder().build();
        }
        return adRequest;
    }


    private void showBanner(AdSize adSize) {

        // The listener is shared by the cache-reuse path and a new load, and it reports to
        // mBannerListener with the current bannerAdView.
        AdListener adListener = new AdListener() {

            @Override
            public void onAdClicked() {
                // A click is reported once per instance, whichever of onAdClicked or
                // onAdLeftApplication comes first.
                if (mBannerListener != null && !isBannerClicked) {
                    isBannerClicked = true;
                    mBannerListener.onBannerAdClicked(GoogleMediator.this, bannerAdView);
                    ElmeliaLogger.d(TAG, "banner onAdClicked()");
                }
            }

            @Override
            public void onAdClosed() {
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdClosed(GoogleMediator.this, bannerAdView);
                    ElmeliaLogger.d(TAG, "banner onAdClosed()");
                }
            }

            @Override
            public void onAdFailedToLoad(int googleErrorCode) {
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdFailed(GoogleMediator.this, bannerAdView,
                            ErrorCodeMapper.toErrorCode(googleErrorCode));
                    ElmeliaLogger.d(TAG, "banner onAdFailedToLoad()");
                }
            }

            @Override
            public void onAdImpression() {
                ElmeliaLogger.d(TAG, "banner onAdImpression()");
            }

            @Override
            public void onAdLeftApplication() {
                ElmeliaLogger.d(TAG, "banner onAdLeftApplication()");
                if (mBannerListener != null && !isBannerClicked) {
                    isBannerClicked = true;
                    mBannerListener.onBannerAdClicked(GoogleMediator.this, bannerAdView);
                }
            }

            @Override
            public void onAdLoaded() {
                ElmeliaLogger.d(TAG, "banner onAdLoaded()");
                // The loaded view is cached under the partner name, replacing any earlier entry.
                // The reuse path calls this too, so it stores the same view again.
                LVDOBannerPartnerHelper.put(mPartner.getPartnerName(), bannerAdView);
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdLoaded(GoogleMediator.this, bannerAdView);
                }
            }

            @Override
            public void onAdOpened() {
                ElmeliaLogger.d(TAG, "banner onAdOpened()");
            }
        };

        try {
            // A cached view is reused only if its Context equals mContext. Otherwise the entry is
            // removed and a new view is loaded. Any error in this lookup is logged and also falls
            // through to a new load.
            View cachedNativeAd = LVDOBannerPartnerHelper.get(mPartner.getPartnerName());
            if (cachedNativeAd != null) {
                if (cachedNativeAd.getContext() != null
                        && cachedNativeAd.getContext().equals(mContext)) {
                    ElmeliaLogger.d(TAG, "BannerCache. found banner view in cache: "
                            + cachedNativeAd + " for key: " + mPartner.getPartnerName());
                    bannerAdView = (AdView) cachedNativeAd;
                    bannerAdView.setAdListener(adListener);
                    // The listener is notified right away and the early return skips a new ad
                    // request.
                    adListener.onAdLoaded();
                    return;
                } else {
                    ElmeliaLogger
                            .w(TAG,
                                    "BannerCache. found banner view in cache, but different original context.  view context: "
                                            + cachedNativeAd.getContext() + " current: " + mContext
                                            + " for key: " + mPartner.getPartnerName());
                    LVDOBannerPartnerHelper.remove(mPartner.getPartnerName());
                }
            }
        } catch (Throwable ex) {
            ElmeliaLogger.e(TAG, "cached native ad failed: " + ex);
        }

        bannerAdView = new AdView(mContext);
        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdUnitId(mPartner.getAdUnitId());
        // Video banners start muted
        bannerAdView.getVideoController().mute(true);
        bannerAdView.setAdListener(adListener);
        AdRequest.Builder builder=new AdRequest.Builder();
        // The banner's request is built here, with the same child-directed flag as getAdRequest.
        if (childTargeted != null) {
            builder.tagForChildDirectedTreatment(childTargeted.equalsIgnoreCase(TRUE));
        }
        // Only the first test device that the set's iterator returns is added.
        if (mLvdoAdRequest != null && mLvdoAdRequest.getTestDevices() != null && !mLvdoAdRequest.getTestDevices().isEmpty()) {
            builder.addTestDevice(mLvdoAdRequest.getTestDevices().iterator().next());
        }
        bannerAdView.loadAd(builder.build());
    }

    @Override
    public void loadPreRollAd() {
        // Only a secure ad URL is used. Without one, SECURITY_ERROR is reported at once.
        if (mPartner.isAdURLSecure()) {
            ElmeliaLogger.d(TAG, "Preroll Google AD URL..." + mPartner.getAdURLSecure());
            String uri = mPartner.getAdURLSecure();
            if (childTargeted != null) {
                // Example: "True" appends "&tfcd=1", any other non-null value appends "&tfcd=0",
                // and null appends nothing.
                uri += "&tfcd=" + (childTargeted.equalsIgnoreCase(TRUE) ? 1 : 0);
            }
            ElmeliaLogger.d(TAG, "Preroll Google AD URL child Targeted..." + uri);
            final String adUrl = uri;
            // The controller is built on the main looper because showPreRollAd later adds it to a
            // layout as a child view. A failure while building it also reports SECURITY_ERROR.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        mVideoController = new GoogleVideoController(mContext, adUrl);
                        PrerollCallback prerollCallback = new PrerollCallback(GoogleMediator.this, mPartner,
                                mPrerollVideoListener);
                        mVideoController.setPrerollListener(prerollCallback);
                    } catch (Exception ex) {
                        ElmeliaLogger.e(TAG, "loadPreRollAd failed:", ex);
                        mPrerollVideoListener.onPrerollAdFailed(GoogleMediator.this, getView(),
                                LVDOConstants.LVDOErrorCode.SECURITY_ERROR);
                    }
                }
            });
        } else {
            mPrerollVideoListener.onPrerollAdFailed(GoogleMediator.this, getView(),
                    LVDOConstants.LVDOErrorCode.SECURITY_ERROR);
        }

    }

    @Override
    public void showPreRollAd(PreRollVideoAd adLayout) {
        // Clears the layout and plays the controller. If the posted runnable has not run yet, or
        // failed, mVideoController is null and INTERNAL_ERROR is reported.
        if (null != adLayout) {
            adLayout.removeAllViews();
            if (mVideoController != null) {
                adLayout.addView(mVideoController);
                mVideoController.startAd();
            } else {
                ElmeliaLogger.d(TAG, "Google Video Controller is not available to play ad...");
                mPrerollVideoListener.onPrerollAdFailed(GoogleMediator.this, getView(),
                        LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        } else {
            mPrerollVideoListener.onPrerollAdFailed(GoogleMediator.this, getView(),
                    LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void nativePrefetch(final Context context, List<Partner> partners) {
        // Groups partners by type. Example: R1 rewardvideo, I1 interstitial, R2 rewardvideo and B
        // inview give rewardvideo [R1, R2] and interstitial [I1]. The inview entry is ignored
        // because only rewarded and interstitial are prefetched.
        final Map<String, LinkedList<Partner>> prefetchPartners = new HashMap<String, LinkedList<Partner>>(
                3);
        for (Partner p : partners) {
            LinkedList<Partner> curr = prefetchPartners.get(p.getType());
            if (curr == null) {
                curr = new LinkedList<Partner>();
            }
            curr.add(p);
            prefetchPartners.put(p.getType(), curr);
        }

        final LinkedList<Partner> rewardedPartners = prefetchPartners.get("rewardvideo");
        if (rewardedPartners != null && rewardedPartners.size() > 0) {
            // Each group is sorted by priority and its chain starts on the UI thread. Any throw
            // from the first step is logged and stops that chain.
            Collections.sort(rewardedPartners, Mediator.partnerComparator);
            LVDOAdUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativelyPrefetchRewarded(context, rewardedPartners);
                    } catch (Throwable t) {
                        ElmeliaLogger.e(TAG, "nativePrefetch failed:", t);
                    }
                }
            });
        }
        final LinkedList<Partner> interstitialPartners = prefetchPartners.get("interstitial");
        if (interstitialPartners != null && interstitialPartners.size() > 0) {
            Collections.sort(interstitialPartners, Mediator.partnerComparator);
            LVDOAdUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativelyPrefetchInterstitial(context, interstitialPartners);
                    } catch (Throwable t) {
                        ElmeliaLogger.e(TAG, "nativePrefetch failed", t);
                    }
                }
            });
        }
    }

    private void nativelyPrefetchInterstitial(final Context context,
                                              final LinkedList<Partner> partners) {
        if (partners.size() == 0) {
            return;
        }
        Partner p = partners.removeFirst();
        // An existing, unloaded shared object is reused, and a new one is created only when it is
        // null.
        sInterstitialAd = sInterstitialAd == null ? new InterstitialAd(context) : sInterstitialAd;
        try {
            if (!sInterstitialAd.isLoaded()) {
                sInterstitialAd.setAdListener(new PrefetchInterstitialListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        ElmeliaLogger.d(TAG, "nativelyPrefetchInterstitial. onAdFailedToLoad: " + errorCode
                                + " ad unit id: " + sInterstitialAdUnitId);
                        // An ad's unit id is set once, so the next partner gets a new ad.
                        sInterstitialAd = null;
                        nativelyPrefetchInterstitial(context, partners);
                    }
                });
                ElmeliaLogger.d(TAG, "nativelyPrefetchInterstitial. ad unit id: " + p.getAdUnitId());
                sInterstitialAdUnitId = p.getAdUnitId();
                sInterstitialAd.setAdUnitId(sInterstitialAdUnitId);
                sInterstitialAd.setImmersiveMode(true);
                sInterstitialAd.loadAd(getAdRequest());
            }
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "nativelyPrefetchInterstitial failed: ", t);
            // A throw clears the shared state and ends the chain without trying the remaining
            // partners.
            sInterstitialAd = null;
            sInterstitialAdUnitId = null;
        }
    }

    /**
     * Same chain as the interstitial prefetch. On failure the rewarded object is kept, because
     * loadAd takes each partner's unit id directly.
     */
    private void nativelyPrefetchRewarded(final Context context, final LinkedList<Partner> partners) {
        if (partners.size() == 0) {
            return;
        }
        final Partner p = partners.removeFirst();
        sRewardedVideoAd = sRewardedVideoAd == null ? MobileAds.getRewardedVideoAdInstance(context)
                : sRewardedVideoAd;
        try {
            if (!sRewardedVideoAd.isLoaded()) {
                sRewardedVideoAd.setRewardedVideoAdListener(new PrefetchRewardedListener() {
                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        ElmeliaLogger.d(TAG, "nativelyPrefetchRewarded. onRewardedVideoAdFailedToLoad: "
                                + errorCode + " ad unit id: " + sRewardedAdUnitId);
                        nativelyPrefetchRewarded(context, partners);
                    }
                });
                ElmeliaLogger.d(TAG, "nativelyPrefetchRewarded. ad unit id: " + p.getAdUnitId());
                sRewardedAdUnitId = p.getAdUnitId();
                sRewardedVideoAd.loadAd(p.getAdUnitId(), getAdRequest());
            }
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "nativelyPrefetchRewarded failed: ", t);
            // A throw clears the shared state and ends the chain without trying the remaining
            // partners.
            sRewardedAdUnitId = null;
            sRewardedVideoAd = null;
        }

    }

    @Override
    public void showNativeAd() {
        // Native requests use the banner path, so they load only in the three supported sizes.
        ElmeliaLogger.d(TAG, "showNativeAd() AD Id : " + mPartner.getAdUnitId());
        showBannerAd();
    }
}
