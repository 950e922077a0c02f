/*
 * Forwards mediation callbacks to one of four listener types: interstitial, preroll, rewarded
 * video and native banner. Each constructor stores the mediator, the partner and only its own
 * listener, leaving the other three null, so callers must use only the methods of the section
 * matching the constructor they chose. Most methods pass their arguments straight through; the
 * native section instead reports with the stored mediator and maps native events onto banner
 * callbacks.
 */
package com.elmelia.ads.lw;

import android.view.View;

public class BaseAdListener {

    /**
     * Mediator used by the native section, whose callbacks take no mediator argument.
     */
    public Mediator mMediator;
    /**
     * Partner the listener was created for; no method in this class reads it.
     */
    public Partner mPartner;

    // Various listener interfaces
    public MediationRewardVideoListener mMediationRewardVideoListener;
    public MediationInterstitialListener mMediationInterstitialListener;
    public MediationPrerollVideoListener mMediationPrerollVideoListener;
    public MediationBannerListener mMediationBannerListener;

    /********* Interstitial Section *********/
    public BaseAdListener(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        this.mMediator = mediator;
        this.mPartner = partner;
        this.mMediationInterstitialListener = listener;
    }

    public void onInterstitialLoaded(Mediator mediator, Object ad) {
        mMediationInterstitialListener.onInterstitialLoaded(mediator, ad);
    }

    public void onInterstitialShown(Mediator mediator, Object ad) {
        mMediationInterstitialListener.onInterstitialShown(mediator, ad);
    }

    public void onInterstitialFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode error) {
        // Passes the caller's error code to the interstitial listener unchanged.
        mMediationInterstitialListener.onInterstitialFailed(mediator, ad, error);
    }

    public void onInterstitialDismissed(Mediator mediator, Object ad) {
        mMediationInterstitialListener.onInterstitialDismissed(mediator, ad);
    }

    public void onInterstitialClicked(Mediator mediator, Object ad) {
        mMediationInterstitialListener.onInterstitialClicked(mediator, ad);
    }

    /********* Preroll Section *********/
    public BaseAdListener(Mediator mediator, Partner partner, MediationPrerollVideoListener listener) {
        this.mMediator = mediator;
        this.mPartner = partner;
        this.mMediationPrerollVideoListener = listener;
    }

    public void onPrerollAdLoaded(Mediator mediator, View ad) {
        mMediationPrerollVideoListener.onPrerollAdLoaded(mediator, ad);
    }

    public void onPrerollAdFailed(Mediator mediator, View ad, LVDOConstants.LVDOErrorCode error) {
        mMediationPrerollVideoListener.onPrerollAdFailed(mediator, ad, error);
    }

    public void onPrerollAdClicked(Mediator mediator, View ad) {
        mMediationPrerollVideoListener.onPrerollAdClicked(mediator, ad);
    }

    public void onPrerollAdCompleted(Mediator mediator, View ad) {
        mMediationPrerollVideoListener.onPrerollAdCompleted(mediator, ad);
    }

    public void onPrerollAdShown(Mediator mediator, View ad) {
        mMediationPrerollVideoListener.onPrerollAdShown(mediator, ad);
    }

    /**
     * The preroll shown error keeps the caller's code, unlike the rewarded one below.
     */
    public void onPrerollAdShownError(Mediator mediator, View ad, LVDOConstants.LVDOErrorCode error) {
        mMediationPrerollVideoListener.onPrerollAdShownError(mediator, ad, error);
    }


    /********* Reward video Section *********/
    public BaseAdListener(Mediator mediator, Partner partner, MediationRewardVideoListener listener) {
        this.mMediator = mediator;
        this.mPartner = partner;
        this.mMediationRewardVideoListener = listener;
    }

    public void onRewardedVideoLoaded(Mediator mediator, Object ad) {
        mMediationRewardVideoListener.onRewardedVideoLoaded(mediator, ad);
    }

    public void onRewardedVideoFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        // The error code is passed on as given.
        mMediationRewardVideoListener.onRewardedVideoFailed(mediator, ad, errorCode);
    }

    public void onRewardedVideoShown(Mediator mediator, Object ad) {
        mMediationRewardVideoListener.onRewardedVideoShown(mediator, ad);
    }

    public void onRewardedVideoShownError(Mediator mediator, Object ad) {
        // No error code is taken in, so every rewarded shown error is reported as INTERNAL_ERROR.
        mMediationRewardVideoListener.onRewardedVideoShownError(mediator, ad, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
    }

    public void onRewardedVideoCompleted(Mediator mediator, Object ad) {
        mMediationRewardVideoListener.onRewardedVideoCompleted(mediator, ad);
    }

    public void onRewardedVideoDismissed(Mediator mediator, Object ad) {
        mMediationRewardVideoListener.onRewardedVideoDismissed(mediator, ad);
    }

    /********* Native/Banner Section *********/
    public BaseAdListener(Mediator mediator, Partner partner, MediationBannerListener listener) {
        this.mMediator = mediator;
        this.mPartner = partner;
        this.mMediationBannerListener = listener;
    }

    public void onNativeLoaded(View ad) {
        // A native load surfaces as a banner load, with the native view as the ad.
        mMediationBannerListener.onBannerAdLoaded(mMediator, ad);
    }

    public void onNativeAdFailed(View ad, LVDOConstants.LVDOErrorCode error) {
        mMediationBannerListener.onBannerAdFailed(mMediator, ad, error);
    }

    public void onNativeAdClicked(View ad) {
        mMediationBannerListener.onBannerAdClicked(mMediator, ad);
    }

    public void onNativeAdClosed(View ad) {
        // A native close is reported as a banner close for the stored mediator.
        mMediationBannerListener.onBannerAdClosed(mMediator, ad);
    }
}
