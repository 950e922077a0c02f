/*
 * Runs Facebook SDK ads for one mediation partner. The constructor resolves a single ID from the
 * partner. Each load method creates a fresh SDK ad object, attaches a Facebook listener bound to
 * this mediator and the matching mediation listener, applies request settings to the static
 * AdSettings, and starts loading. Results arrive asynchronously through those listeners.
 * showInterstitialAd and showRewardedAd then display what an earlier load created, and clear
 * destroys every ad object that exists.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.RewardedVideoAd;

public class FacebookMediator extends Mediator
{
    public static final String TAG = "FacebookMediator";
    /**
     * The constructor casts its context to Activity, so passing any other Context throws
     * ClassCastException.
     */
    public Activity mActivity;
    /**
     * A non-empty placement takes precedence over the ad unit ID. When both are empty the field
     * stays null, and every load then reports INVALID_REQUEST.
     */
    public String adUnitOrPlacementId;
    public InterstitialAd mInterstitialAd;
    public NativeAd mNativeAd;
    public RewardedVideoAd mRewardedVideoAd;

    public FacebookMediator(final Partner mPartner, final Context mContext) {
        super(mPartner, mContext);
        this.mActivity = (Activity)mContext;
        if (!TextUtils.isEmpty(this.mPartner.getAdPlacement())) {
            this.adUnitOrPlacementId = this.mPartner.getAdPlacement();
        }
        else if (!TextUtils.isEmpty(this.mPartner.getAdUnitId())) {
            this.adUnitOrPlacementId = this.mPartner.getAdUnitId();
        }
    }

    @Override
    public void clear() {
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.destroy();
            this.mInterstitialAd = null;
        }
        if (this.mNativeAd != null) {
            this.mNativeAd.destroy();
            this.mNativeAd = null;
        }
        if (this.mRewardedVideoAd != null) {
            this.mRewardedVideoAd.destroy();
            this.mRewardedVideoAd = null;
        }
        AdSettings.clearTestDevices();
    }

    @Override
    public void loadInterstitialAd() {
        // Without an ID, the failure is reported synchronously with a null ad, and no SDK object
        // is created.
        if (this.adUnitOrPlacementId == null) {
            if (this.mInterstitialListener != null) {
                this.mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
            }
            return;
        }
        ElmeliaLogger.d("FacebookMediator", "Interstitial adUnitOrPlacementId : " + this.adUnitOrPlacementId);
        final FacebookInterstitialListener facebookInterstitialListener = new FacebookInterstitialListener(this, this.mPartner, this.mInterstitialListener);
        (this.mInterstitialAd = new InterstitialAd(this.mActivity, this.adUnitOrPlacementId)).setAdListener(facebookInterstitialListener);
        // AdSettings is static SDK state, so it is applied before loadAd to take effect for this
        // request.
        this.setAdSettings();
        this.mInterstitialAd.loadAd();
    }

    @Override
    public void loadRewardedAd() {
        if (this.adUnitOrPlacementId == null) {
            if (this.mMediationRewardVideoListener != null) {
                this.mMediationRewardVideoListener.onRewardedVideoFailed(this, null, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
            }
            return;
        }
        ElmeliaLogger.d("FacebookMediator", "Reward adUnitOrPlacementId : " + this.adUnitOrPlacementId);
        final FacebookRewardedListener facebookRewardedListener = new FacebookRewardedListener(this, this.mPartner, this.mMediationRewardVideoListener);
        (this.mRewardedVideoAd = new RewardedVideoAd(this.mContext, this.adUnitOrPlacementId)).setAdListener(facebookRewardedListener);
        this.setAdSettings();
        this.mRewardedVideoAd.loadAd();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    public void setAdSettings() {
        // A non-empty test device list from the request is added to the SDK's global list.
        if (this.mLvdoAdRequest != null && this.mLvdoAdRequest.getTestDevices() != null && !this.mLvdoAdRequest.getTestDevices().isEmpty()) {
            AdSettings.addTestDevices(this.mLvdoAdRequest.getTestDevices());
        }
        if (this.mLvdoAdRequest != null && this.mLvdoAdRequest.getCOPPAConfig() != null) {
            // The child-directed flag is false only for "False" in any letter case. Any other
            // non-null value, such as "no", sets it to true. A null request or null config leaves
            // the flag unchanged.
            if (this.mLvdoAdRequest.getCOPPAConfig().equalsIgnoreCase("False")) {
                AdSettings.setIsChildDirected(false);
                return;
            }
            AdSettings.setIsChildDirected(true);
        }
    }

    @Override
    public void showBannerAd() {
    }

    @Override
    public void showInterstitialAd() {
        // This needs an earlier loadInterstitialAd that found an ID; otherwise mInterstitialAd is
        // null here.
        this.mInterstitialAd.show();
    }

    @Override
    public void showNativeAd() {
        // This method loads rather than displays. The rendered view later reaches the banner
        // listener through FacebookNativeAdListener.onAdLoaded, and failures are reported to the
        // banner listener too.
        if (this.adUnitOrPlacementId == null) {
            if (this.mBannerListener != null) {
                this.mBannerListener.onBannerAdFailed(this, null, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
            }
            return;
        }
        ElmeliaLogger.d("FacebookMediator", "showNativeAd() adUnitOrPlacementId : " + this.adUnitOrPlacementId);
        // The ad is created before its listener because the listener keeps it in order to render
        // and register it once loaded.
        this.mNativeAd = new NativeAd(this.mActivity, this.adUnitOrPlacementId);
        final FacebookNativeAdListener facebookNativeAdListener = new FacebookNativeAdListener(this, this.mPartner, this.mBannerListener, this.mNativeAd);
        this.mNativeAd.setAdListener(facebookNativeAdListener);
        this.setAdSettings();
        this.mNativeAd.loadAd();
    }

    @Override
    public void showPushdownAd() {
    }

    @Override
    public void showRewardedAd() {
        // This needs an earlier loadRewardedAd that found an ID; otherwise mRewardedVideoAd is
        // null.
        this.mRewardedVideoAd.show();
    }
}
