/*
 * Connects the mediation layer to the AdColony SDK for interstitial and rewarded full-screen ads,
 * while banner and native requests fail at once. init gathers app and zone ids from the partner
 * list and configures the SDK. The load methods configure again, build an AdColonyAdListener for
 * the current callback, then either replay a cached unexpired ad or ask AdColony for a new one.
 * Loaded ads live in static fields shared by every instance, and the show methods read them. The
 * load methods must run before the show methods, because failure reporting goes through the
 * listener that only they create.
 */
package com.elmelia.ads.lw;

import ads.banner.AdColonyAdListener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;

import java.util.List;

public class AdColonyMediator extends Mediator {

    public static final String TAG = "AdColonyMediator";

    // AdColony test app options:
    public final static String TEST_APP_ID = "ADCOLONY_TEST_APP_ID";
    public final static String TEST_INTERSTITIAL_ZONE_ID = "ADCOLONY_TEST_INTERSTITIAL_ZONE_ID";
    public final static String TEST_REWARDED_ZONE_ID = "ADCOLONY_TEST_REWARDED_ZONE_ID";

    /**
     * Process-wide ad cache shared by all mediator instances, filled by the prefetch callback and
     * setInterstitialAdInstance; an entry only counts as usable while it is non-null and not
     * expired.
     */
    public static AdColonyInterstitial sAdColonyInterstitial = null;
    public static AdColonyInterstitial sAdColonyRewarded = null;

    /**
     * Stays null unless setAdColonyConfigDetails found at least one metadata field, and
     * requestFullScreenAd picks the SDK overload based on whether it is set.
     */
    public AdColonyAdOptions adOptions;
    /**
     * Replaced on every load call; its inner listener field is the AdColony callback handed to the
     * SDK.
     */
    public AdColonyAdListener mAdColonyInterstitialAdListener;

    /**
     * Any Throwable from enabling test mode is caught and only logged, so construction never fails
     * on SDK setup.
     */
    public AdColonyMediator(Partner partner, Context context) {
        super(partner, context);
        try {
            if(isTestModeEnabled()) {
                AdColonyAppOptions appOptions = new AdColonyAppOptions()
                        .setTestModeEnabled(true);
                AdColony.setAppOptions(appOptions);
            }
        }catch (Throwable t) {
            ElmeliaLogger.e(TAG, "failed to set test mode: " +t);
        }
    }

    /**
     * Falls back to an empty string so the equals checks in isAdReadyToShow and
     * isAutoCloseSupported never run on a null type.
     */
    private String getAdType() {
        return (mPartner != null && mPartner.getType() != null) ? mPartner.getType() : "";
    }

    /**
     * Logs and returns the same test: true only when the chosen slot holds an ad that has not
     * expired.
     */
    private boolean hasFullScreenAd(boolean rewarded) {
        if (rewarded) {
            ElmeliaLogger.d(TAG, "rewarded native cache: "
                    + (sAdColonyRewarded != null && !sAdColonyRewarded.isExpired())
                    + " ad: " + sAdColonyRewarded);
            return !(sAdColonyRewarded == null || sAdColonyRewarded.isExpired());
        } else {
            ElmeliaLogger.d(TAG, "interstitial native cache: "
                    + (sAdColonyInterstitial != null && !sAdColonyInterstitial.isExpired())
                    + " ad: " + sAdColonyInterstitial);
            return !(sAdColonyInterstitial == null || sAdColonyInterstitial.isExpired());
        }
    }

    /**
     * Configures the SDK for this zone, then requests an interstitial; a fill lands in the static
     * cache for a later requestFullScreenAd to reuse, and a miss is only logged.
     */
    private void nativeInterstitialPrefetch(Context context, String appId, String zoneId) {
        setAdColonyConfigDetails(context, appId, zoneId);
        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                ElmeliaLogger.d(TAG, "init. interstitial native prefetch filled.");
                sAdColonyInterstitial = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                ElmeliaLogger.d(TAG, "init. interstitial native prefetch not filled");
            }
        });
    }

    /**
     * Returns 0 for empty, null or unparsable input and trims whitespace first, so " 25 " gives 25
     * and "abc" gives 0; callers treat 0 as no value.
     */
    private int parseIntFrom(String value) {
        if(TextUtils.isEmpty(value)) return 0;

        try {
            return Integer.parseInt(value.trim());
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "Cannot parse int: " + t);
        }

        return 0;
    }

    /**
     * The rewarded path installs the reward listener before checking the cache, so rewards reach
     * the current listener even when a cached ad is reused. A cached ad is rebound to the new
     * listener and reported filled synchronously, with no network request.
     */
    private void requestFullScreenAd(boolean rewarded) {
        if (rewarded) {
            AdColony.setRewardListener(mAdColonyInterstitialAdListener.listener);
            if (hasFullScreenAd(true)) {
                ElmeliaLogger.d(TAG, "requestFullScreenAd. found reward ad in native cache");
                sAdColonyRewarded.setListener(mAdColonyInterstitialAdListener.listener);
                mAdColonyInterstitialAdListener.listener.onRequestFilled(sAdColonyRewarded);
                return;
            }
        } else if (hasFullScreenAd(false)) {
            ElmeliaLogger.d(TAG, "requestFullScreenAd. found interstitial ad in native cache");
            sAdColonyInterstitial.setListener(mAdColonyInterstitialAdListener.listener);
            mAdColonyInterstitialAdListener.listener.onRequestFilled(sAdColonyInterstitial);
            return;
        }

        // Test mode rewrites the partner's ids before the request, so both the request and the log
        // line below use the test app and zone ids.
        if (Chocolate.isTestModeEnabled()) {
            // reset app id & zone id to tests based on type of ad
            mPartner.setAdUnitId(TEST_APP_ID);
            mPartner.setZoneId(rewarded ? TEST_REWARDED_ZONE_ID : TEST_INTERSTITIAL_ZONE_ID);
        }

        if (adOptions != null) {
            AdColony.requestInterstitial(mPartner.getZoneId(), mAdColonyInterstitialAdListener.listener, adOptions);
        } else {
            AdColony.requestInterstitial(mPartner.getZoneId(), mAdColonyInterstitialAdListener.listener);
        }
        ElmeliaLogger.d(TAG, "requestFullScreenAd() requesting AdColony type: " + mPartner.getType() + " adUnitId: " + mPartner.getAdUnitId() + " zoneId: " + mPartner.getZoneId());
    }

    /**
     * Builds the app options from test mode, the user id if non-empty and three privacy options
     * when GDPR applies. It configures with the Activity when the context is one, else with the
     * application, and skips configuring when the application is null. Demographics then come from
     * the ad request: age "30" with no gender or marital status sets only age and creates
     * adOptions, while age "0" with both null leaves adOptions unchanged.
     */
    private void setAdColonyConfigDetails(Context context, String appId, String... zoneIds) {
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setTestModeEnabled(Chocolate.isTestModeEnabled());
        try {
            if (!TextUtils.isEmpty(Chocolate.getUserId(context))) {
                appOptions.setUserID(Chocolate.getUserId(context));
            }
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "", e);
        }

        try {
            if(Chocolate.isSubjectToGDPR(context)) {
                appOptions.setOption("forget_device", true);
                appOptions.setOption("disable_processing", true);
                appOptions.setOption("disable_storage", true);
            }

            if(context instanceof Activity) {
                AdColony.configure((Activity) context, appOptions, appId, zoneIds);
            } else {
                if (application != null) {
                    AdColony.configure(application, appOptions, appId, zoneIds);
                }
            }
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "AdColony.configure() failed: " + t);
        }

        if(mLvdoAdRequest != null) {
            AdColonyUserMetadata md = new AdColonyUserMetadata();
            boolean hasAtLeastOneSet = false;
            if(parseIntFrom(mLvdoAdRequest.getAge()) > 0){
                md.setUserAge(parseIntFrom(mLvdoAdRequest.getAge()));
                hasAtLeastOneSet = true;
            }
            if(mLvdoAdRequest.getGender() != null) {
                // Any gender other than FEMALE maps to "male", and any marital status other than
                // MARRIED maps to "single".
                md.setUserGender(mLvdoAdRequest.getGender() == LVDOAdRequest.LVDOGender.FEMALE ? "female" : "male");
                hasAtLeastOneSet = true;
            }

            if(mLvdoAdRequest.getMaritalStatus() != null) {
                md.setUserMaritalStatus(mLvdoAdRequest.getMaritalStatus() == LVDOAdRequest.LVDOMartialStatus.MARRIED ? "married" : "single");
                hasAtLeastOneSet = true;
            }

            if(hasAtLeastOneSet) {
                adOptions = new AdColonyAdOptions().setUserMetadata(md);
            }
        }
    }

    @Override
    public boolean isGDPRReady() {
        return true;
    }

    /**
     * The last interstitial and the last rewardvideo partner in the list win, and other types are
     * ignored. When both kinds are present, one configure call registers both zones but uses only
     * the rewarded app id.
     */
    @Override
    public void init(Context context, List<Partner> partners) {
        String appIdForInterstitial = null;
        String zoneIdForInterstitial = null;
        String appIdForRewarded = null;
        String zoneIdForRewarded = null;

        for (Partner partner : partners) {
            if (Chocolate.isTestModeEnabled()) {
                // override app id with test
                partner.setAdUnitId(TEST_APP_ID);
            }

            if (partner.getType().equals("interstitial")) {
                if (Chocolate.isTestModeEnabled()) {
                    // override zone id if test mode is enabled
                    partner.setZoneId(TEST_INTERSTITIAL_ZONE_ID);
                }
                appIdForInterstitial = partner.getAdUnitId();
                zoneIdForInterstitial = partner.getZoneId();
            } else if ((partner.getType().equals("rewardvideo"))) {
                if (Chocolate.isTestModeEnabled()) {
                    // override zone id if test mode is enabled
                    partner.setZoneId(TEST_REWARDED_ZONE_ID);
                }
                appIdForRewarded = partner.getAdUnitId();
                zoneIdForRewarded = partner.getZoneId();
            }
        }

        if (appIdForInterstitial != null && zoneIdForInterstitial != null && appIdForRewarded != null
                && zoneIdForRewarded != null) {
            setAdColonyConfigDetails(context, appIdForRewarded, zoneIdForRewarded, zoneIdForInterstitial);
        } else if (appIdForInterstitial != null && zoneIdForInterstitial != null) {
            setAdColonyConfigDetails(context, appIdForInterstitial, zoneIdForInterstitial);
        } else if (appIdForRewarded != null && zoneIdForRewarded != null) {
            setAdColonyConfigDetails(context, appIdForRewarded, zoneIdForRewarded);
        }
    }

    /**
     * Types other than interstitial and rewardvideo defer to the base class answer.
     */
    @Override
    public boolean isAdReadyToShow() {
        if (getAdType().equals("interstitial")) {
            return hasFullScreenAd(false);
        } else if (getAdType().equals("rewardvideo")) {
            return hasFullScreenAd(true);
        }
        return super.isAdReadyToShow();
    }

    /**
     * Lifecycle hooks are no-ops, because AdColony's full-screen ads hold no per-view state here.
     */
    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void showPushdownAd() {
    }

    /**
     * Passes mInterstitialListener to the new wrapper, so results reach the interstitial callback
     * rather than the rewarded one.
     */
    @Override
    public void loadInterstitialAd() {
        setAdColonyConfigDetails(mContext, mPartner.getAdUnitId(), mPartner.getZoneId());
        mAdColonyInterstitialAdListener = new AdColonyAdListener(this, mPartner, mInterstitialListener);
        requestFullScreenAd(false);
    }

    /**
     * Writes into the shared static slot chosen by the flag, so every mediator instance sees the
     * new ad.
     */
    public void setInterstitialAdInstance(AdColonyInterstitial adInstance, boolean rewarded) {
        if (rewarded) {
            sAdColonyRewarded = adInstance;
        } else {
            sAdColonyInterstitial = adInstance;
        }
    }

    /**
     * Shows a valid ad and otherwise reports AD_EXPIRED for an expired one or INTERNAL_ERROR when
     * nothing is cached, through the listener from the last load call.
     */
    @Override
    public void showInterstitialAd() {
        if (hasFullScreenAd(false)) {
            sAdColonyInterstitial.show();
        } else if (sAdColonyInterstitial != null && sAdColonyInterstitial.isExpired()) {
            mAdColonyInterstitialAdListener.onInterstitialFailed(AdColonyMediator.this,
                    sAdColonyInterstitial, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
        } else {
            mAdColonyInterstitialAdListener.onInterstitialFailed(AdColonyMediator.this,
                    sAdColonyInterstitial, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Uses mMediationRewardVideoListener, so fill, failure and reward events go to the rewarded
     * callback path.
     */
    @Override
    public void loadRewardedAd() {
        ElmeliaLogger.d(TAG, "load Rewarded Ad..");
        setAdColonyConfigDetails(mContext, mPartner.getAdUnitId(), mPartner.getZoneId());
        //Setting adcolony rewarded ads callback listener
        mAdColonyInterstitialAdListener = new AdColonyAdListener(this, mPartner, mMediationRewardVideoListener);
        requestFullScreenAd(true);
    }

    /**
     * True only for rewardvideo partners, which dismissRewardedAd can close.
     */
    @Override
    public boolean isAutoCloseSupported() {
        if (getAdType().equals("rewardvideo")) {
            return true;
        }
        return false;
    }

    /**
     * Picks the error code the same way as showInterstitialAd: AD_EXPIRED for a stale cached ad,
     * INTERNAL_ERROR when none exists.
     */
    @Override
    public void showRewardedAd() {
        ElmeliaLogger.d(TAG, "show Rewarded Ad..");
        if (hasFullScreenAd(true)) {
            sAdColonyRewarded.show();
        } else {
            mAdColonyInterstitialAdListener.onRewardedVideoFailed(AdColonyMediator.this,
                    sAdColonyRewarded, sAdColonyRewarded != null && sAdColonyRewarded.isExpired()
                            ? LVDOConstants.LVDOErrorCode.AD_EXPIRED
                            : LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Cancels the cached rewarded ad and logs any Throwable, but leaves the static field set, so
     * hasFullScreenAd decides whether it is still usable.
     */
    public void dismissRewardedAd() {
        try {
            if (sAdColonyRewarded != null) sAdColonyRewarded.cancel();
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "failed to auto dismiss rewarded ad: " + t);
        }
    }

    /**
     * Banners are not served through this mediator, so the request fails at once with
     * INVALID_REQUEST and a null ad whenever a listener is set.
     */
    @Override
    public void showBannerAd() {
        if(mBannerListener != null)
            mBannerListener.onBannerAdFailed(this, null, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
    }

    /**
     * Native ads share the banner listener and fail the same way.
     */
    @Override
    public void showNativeAd() {
        if(mBannerListener != null)
            mBannerListener.onBannerAdFailed(this, null, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
    }

}
