/*
 * Adapts the Unity Ads SDK to the Mediator contract. Given an Activity, init initializes the SDK
 * and requests each rewardvideo or interstitial placement that is not yet ready. The load methods
 * record the ad type in isRewarded and call loadAd. loadAd installs a fresh UnityAdsListener with
 * UnityAds, then either reports ready at once from the SDK cache or initializes with the
 * placement. The show methods display the placement if it is ready and otherwise report an error
 * through that listener.
 */
package com.elmelia.ads.lw;

import ads.banner.UnityAdsInitListener;
import ads.banner.UnityAdsListener;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.UnityAds;

import java.util.List;

public class UnityAdsMediator extends Mediator {

    public static final String TAG = "UnityAdsMediator";

    /**
     * Replaced on every load and handed to UnityAds.setListener, so SDK callbacks go to the most
     * recent load's listener; showAd also reports through it.
     */
    public UnityAdsListener adListener;
    /**
     * Set by the last load call; showAd uses it to label its log messages.
     */
    public boolean isRewarded = false;

    public UnityAdsMediator(Partner partner, Context context) {
        super(partner, context);
        // Debug mode follows the mediator's test mode setting from construction on.
        UnityAds.setDebugMode(isTestModeEnabled());
    }

    @Override
    public void init(Context context, List<Partner> partners) {
        if (partners == null || partners.isEmpty()) {
            return;
        }

        // only when supporting an activity (as opposed to a service) can this work.
        if (!(context instanceof Activity))
            return;

        // sdk partners should know what placements to load.

        boolean unityAdsInitialized = false;
        // Partners of other types are skipped. The local flag stops a second initialize with an ad
        // unit id within one pass, and the SDK's isInitialized check covers earlier calls.
        for (int i = 0; i < partners.size(); i++) {
            Partner partner = partners.get(i);

            if (partner.getType().equals("rewardvideo")) {
                if (!unityAdsInitialized && !UnityAds.isInitialized()) {
                    // TODO: use initWithId instead, if needed.
                    UnityAds.initialize((Activity) context, partner.getAdUnitId(), new UnityAdsInitListener(), Chocolate.isTestModeEnabled());
                    unityAdsInitialized = true;
                    ElmeliaLogger.d(TAG, "initializing unity ads: adUnitId: " + partner.getAdUnitId());
                }
                // Any placement not yet ready triggers another initialize call with the placement
                // name, whether or not the SDK was initialized just above.
                if (!UnityAds.isReady(partner.getAdPlacement())) {
                    UnityAds.initialize((Activity) context, partner.getAdPlacement(), new UnityAdsInitListener(), Chocolate.isTestModeEnabled());
                    ElmeliaLogger.d(TAG, "initializing unity ads rewarded (native prefetch). adUnitId: "
                            + partner.getAdUnitId() + " placement: " + partner.getAdPlacement());
                }
            } else if (partner.getType().equals("interstitial")) {
                if (!unityAdsInitialized && !UnityAds.isInitialized()) {
                    // TODO: use initWithId instead, if needed.
                    UnityAds.initialize((Activity) context, partner.getAdUnitId(), new UnityAdsInitListener(), Chocolate.isTestModeEnabled());
                    unityAdsInitialized = true;
                    ElmeliaLogger.d(TAG, "initializing unity ads: adUnitId: " + partner.getAdUnitId());
                }
                if (!UnityAds.isReady(partner.getAdPlacement())) {
                    UnityAds.initialize((Activity) context, partner.getAdPlacement(), new UnityAdsInitListener(), Chocolate.isTestModeEnabled());
                    ElmeliaLogger.d(TAG, "initializing unity ads interstitial (native prefetch). adUnitId: "
                            + partner.getAdUnitId() + " placement: " + partner.getAdPlacement());
                }
            }
        }

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isGDPRReady() {
        return true;
    }

    @Override
    public void pause() {
        // nothing for unity ads for now
    }

    @Override
    public void resume() {
        // nothing for unity ads for now

    }

    @Override
    public void loadRewardedAd() {
        isRewarded = true;
        loadAd(isRewarded);
    }

    @Override
    public void loadInterstitialAd() {
        isRewarded = false;
        loadAd(isRewarded);
    }

    @Override
    public void showRewardedAd() {
        showAd();
    }

    @Override
    public void showInterstitialAd() {
        showAd();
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

    private void loadAd(boolean isRewarded) {
        if (isRewarded) {
            adListener = new UnityAdsListener(this, mPartner, mMediationRewardVideoListener);
        } else {
            adListener = new UnityAdsListener(this, mPartner, mInterstitialListener);
        }

        UnityAds.setListener(adListener);

        // use the native prefetch cache if possible.
        // otherwise we have no choice but to initialize to load a video.

        if (UnityAds.isInitialized() && UnityAds.isReady(mPartner.getAdPlacement())) {
            ElmeliaLogger.d(TAG, "loadAd. found placement fill in native unity cache. partner: " + mPartner.getAdPlacement() + " type: " + (!isRewarded ? "interstitial" : "rewarded"));
            adListener.onUnityAdsReady(mPartner.getAdPlacement());
            return;
        }

        // This path casts mContext to Activity, so the mediator must have been built with an
        // Activity context.
        UnityAds.initialize((Activity) mContext, mPartner.getAdPlacement(), adListener, Chocolate.isTestModeEnabled());

        ElmeliaLogger.d(TAG, "loadAd. type: " + (!isRewarded ? "interstitial" : "rewarded") + " placement " + mPartner.getAdPlacement());
    }

    private void showAd() {

        // Both show methods share this path; isRewarded only changes the log label.
        if (UnityAds.isReady(mPartner.getAdPlacement())) {
            ElmeliaLogger.d(TAG, "showAd. " + (!isRewarded ? "Interstitial" : "Rewarded"));
            UnityAds.show((Activity) mContext, mPartner.getAdPlacement());
            return;
        }

        // TODO: instead, we could try to show the ad, and catch the fail error message (show failed, cannot show ad before it has been loaded)

        if (adListener != null) {
            ElmeliaLogger.d(TAG, "showAd. failed; not ready: " + (!isRewarded ? "Interstitial" : "Rewarded"));
            adListener.reportError(UnityAds.UnityAdsError.INTERNAL_ERROR, mPartner.getAdPlacement(), true);
        }
    }
}
