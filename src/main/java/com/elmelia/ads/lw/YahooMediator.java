/*
 * Serves native ads from Flurry for one partner: the constructor runs init, which configures the
 * Flurry agent with the partner's API key, and showNativeAd creates a FlurryAdNative for the
 * partner's ad space and hands its callbacks to a YahooNativeListener. The agent setup is guarded
 * by a static flag, so it happens once for all instances and later mediators reuse the agent built
 * with the first partner's key. The interstitial, banner, pushdown, resume and pause overrides do
 * nothing here.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdTargeting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Yahoo (Flurry) mediation for native ads
 */
public class YahooMediator extends Mediator {

    /**
     * {@link String} tag for yahoo
     */
    public static final String TAG = "YahooMediator";

    /**
     * To initialize the Flurry agent only once
     */
    public static boolean isNativeInitialized;

    /**
     * object for native ads
     */
    public FlurryAdNative mFlurryAdNative;

    /**
     * Create instance of yahoo mediator
     *
     * @param partner
     * @param context
     */
    public YahooMediator(Partner partner, Context context) {
        super(partner, context);

        ElmeliaLogger.d(TAG, "ID : " + mPartner.getApiKey() + " AS : " + mPartner.getAdSpaceName());
        init(context, null);
    }

    @Override
    public void clear() {
        if(mFlurryAdNative!=null){
            mFlurryAdNative.destroy();
        }
    }

    @Override
    public void init(Context context, List<Partner> list) {
        if (isNativeInitialized) {
            return;
        }

        // Set before the builder runs, so any mediator constructed later skips the whole Flurry
        // setup regardless of its own partner or consent state.
        isNativeInitialized = true;

        if (Chocolate.isSubjectToGDPR(context)) {
            Map<String, String> purposeConsents = new HashMap<>();
            // Concatenating with an empty string turns a null consent string into the text "null"
            // rather than storing null in the map.
            purposeConsents.put("IAB", Chocolate.getGDPRConsentString(context) + "");
            new FlurryAgent.Builder()
                    .withConsent(new FlurryConsent(Chocolate.isSubjectToGDPR(context), purposeConsents))
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogEnabled(true)
                    .withLogLevel(Log.VERBOSE)
                    .build(context, mPartner.getApiKey());
        } else {
            new FlurryAgent.Builder()
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogEnabled(true)
                    .withLogLevel(Log.VERBOSE)
                    .build(context, mPartner.getApiKey());
        }


    }

    @Override
    public void showInterstitialAd() {

    }

    @Override
    public void loadInterstitialAd() {

    }

    @Override
    public void showBannerAd() {

    }

    @Override
    public void showNativeAd() {
        if (mFlurryAdNative != null)
            mFlurryAdNative.destroy();
        mFlurryAdNative = new FlurryAdNative(mContext, mPartner.getAdSpaceName());
        final YahooNativeListener mNativeListener = new YahooNativeListener(this, mPartner, mBannerListener, mContext);
        mFlurryAdNative.setListener(mNativeListener);
        // Test ads are requested only when an ad request exists and has test mode on; otherwise no
        // targeting is set.
        if (mLvdoAdRequest != null && mLvdoAdRequest.isTestModeEnabled()) {
            FlurryAdTargeting adTargeting = new FlurryAdTargeting();
            // set enableTestAds to true to show test ads
            adTargeting.setEnableTestAds(true);
            mFlurryAdNative.setTargeting(adTargeting);
        }
        // The outcome is reported through the listener's onFetched or onError callbacks.
        mFlurryAdNative.fetchAd();
    }

    @Override
    public boolean isConcurrentRequestAllowed(String response) {
        // Returns true for every response, whatever its content.
        return true;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void showPushdownAd() {

    }

    @Override
    public boolean isGDPRReady() {
        return true;
    }

}
