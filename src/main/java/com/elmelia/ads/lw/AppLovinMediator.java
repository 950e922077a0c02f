/*
 * Adapts the AppLovin SDK to the mediation layer for interstitial, rewarded and native banner ads.
 * The constructor initializes the SDK once per process through a static flag and keeps the ad
 * service. A load call merges and sorts the related partners, records them, makes the first one
 * the main partner, then requests an ad by zone ID or by default size. Loaded interstitial and
 * rewarded ads live in static fields, so an ad cached by one mediator instance is served by the
 * next load without a new request. Show calls consume those fields and report interstitial and
 * rewarded failures through the handler objects built at load time.
 */
package com.elmelia.ads.lw;

import mediation.listeners.InterstitialAdHandler;
import ads.banner.NativeAdHandler;
import mediation.listeners.RewardedAdHandler;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppLovinMediator extends Mediator {

    public static final String TAG = "AppLovinMediator";

    /**
     * Static, so the SDK is initialized at most once for all instances of this class; the flag is
     * set before initializeSdk runs.
     */
    public static boolean isInitialized = false;
    public AppLovinAdService mAppLovinAdService;

    /**
     * Static ad slots shared by every instance. The ads are written through setInterstitialAd and
     * setRewardedAd, and a non-null ad plus dialog (or incentivized object) counts as a cached ad
     * at the next load.
     */
    public static AppLovinAd mAppLovinInterstitialAd = null;
    public static AppLovinAd mAppLovinRewardedAd = null;
    public static AppLovinNativeAd mNativeAd = null;
    public static AppLovinInterstitialAdDialog mInterstitialAdDialog;
    public static AppLovinIncentivizedInterstitial mAppLovinIncentivizedInterstitial;
    /**
     * Zone IDs used by the last request; a later cached load matches them against originalPartners
     * to find which partner owns the cached ad.
     */
    public static String rewardedPlacementId;
    public static String interstitialPlacementId;

    // Multiple instance config
    public List<Partner> originalPartners = new ArrayList<>(3);
    /**
     * Handlers rebuilt on each load; they receive the SDK callbacks and forward them to the
     * mediation listeners.
     */
    public RewardedAdHandler mApplovinRewardAdListener;
    public InterstitialAdHandler appLovinInterstitialAdListener;

    /**
     * Construction already initializes the SDK if no instance has, applies the user ID and fetches
     * the ad service, so init finds the flag set and returns.
     */
    public AppLovinMediator(Partner partner, Context context) {
        super(partner, context);

        if (!isInitialized) {
            isInitialized = true;
            AppLovinSdk.initializeSdk(context);
        }

        ElmeliaLogger.d(TAG, "ID : " + mPartner.getSdkKey() + " PL : " + mPartner.getAdPlacement());
        setUserId(getAppLovinSdk(context));
        mAppLovinAdService = getAppLovinSdk(context).getAdService();
    }

    /**
     * Returns an empty string when there is no partner or type, so the equals checks below never
     * see null.
     */
    private String getAdType() {
        if (null == mPartner || null == mPartner.getType()) {
            return "";
        }

        return mPartner.getType();
    }

    /**
     * Builds fresh settings on each call and asks AppLovin for the SDK instance tied to the
     * partner's SDK key; test mode turns on both test ads and verbose logging. Because a load can
     * change mPartner, later calls may use a different key.
     */
    private AppLovinSdk getAppLovinSdk(Context context) {
        AppLovinSdkSettings mSdkSettings = new AppLovinSdkSettings();
        mSdkSettings.setTestAdsEnabled(isTestModeEnabled());
        mSdkSettings.setVerboseLogging(isTestModeEnabled());
        return AppLovinSdk.getInstance(mPartner.getSdkKey(), mSdkSettings, context);
    }

    /**
     * Finds the partner which belongs to the specified placement.  It will either be the main
     * partner or one which matches exactly the placement which was manually requested.
     */
    private Partner getPartner(String placement) {
        // Without a partner list or a placement, the main partner is the answer.
        if (originalPartners == null || placement == null) {
            return mPartner;
        }

        for (Partner partner : originalPartners) {
            // Appending an empty string turns a null placement into the text "null". The match is
            // exact, so a partner whose placement is "a,b" does not match the zone "a".
            String partnerPlacement = partner.getAdPlacement() + "";

            if (!placement.equals(partnerPlacement)) {
                continue;
            }

            return partner;
        }

        return mPartner;
    }

    /**
     * Returns the list of placement IDs or null, if the mPartner specified a key.
     */
    private List<String> getPlacements() {
        String placementIds = mPartner.getAdPlacement();

        //check if the placement is a key
        if (placementIds != null && (placementIds.startsWith("[") || placementIds.contains("ad_placement"))) {
            // We have a key, not a placement ID
            return null;
        }

        // Splits on runs of spaces and commas: "z1, z2" gives [z1, z2]. A leading separator, as in
        // ", z1", yields an empty first token, which remove("") drops; trailing separators produce
        // no tokens.
        if (!TextUtils.isEmpty(placementIds)) {
            List<String> placements = new ArrayList<String>(Arrays.asList(placementIds.split("[\\s,]+")));
            placements.remove("");

            // Input made only of separators leaves an empty list, so null is returned and the load
            // falls back to the default ad.
            if (!placements.isEmpty()) {
                return placements;
            }
        }

        return null;
    }

    /**
     * Returns the first placement ID or null, if the mPartner specified a key.
     */
    private String getSinglePlacementId() {
        // Only the first zone is used; later IDs in the list never reach a load call.
        List<String> placements = getPlacements();

        if (placements != null && !placements.isEmpty()) {
            return placements.get(0);
        }

        return null;
    }

    private boolean isInterstitial() {
        return getAdType().equals("interstitial");
    }

    private boolean isRewarded() {
        return getAdType().equals("rewardvideo");
    }

    @Override
    public void resume() {
        // no-op
    }

    @Override
    public void clear() {
        // no-op
    }

    @Override
    public void pause() {
        // no-op
    }

    @Override
    public boolean isAutoCloseSupported() {
        // Only the rewardvideo type supports auto close.
        if (getAdType().equals("rewardvideo")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isConcurrentRequestAllowed(String adType) {
        // Inview requests may always overlap; other types defer to the base rule.
        if (adType.equals("inview")) {
            return true;
        }
        return super.isConcurrentRequestAllowed(adType);
    }

    @Override
    public boolean isGDPRReady() {
        return true;
    }

    @Override
    public void init(final Context context, List<Partner> relatedPartners) {
        // Devices below Lollipop are skipped, so this path leaves the SDK uninitialized.
        if (Build.VERSION.SDK_INT < minSDKIntVersion()) {
            ElmeliaLogger.e(TAG, "Skipping init on partner: " + mPartner.getPartnerName() + " min sdk not met: " + minSDKIntVersion() + " device: " + Build.VERSION.SDK_INT);
            return;
        }

        // Returns once any instance has set the shared flag, including this instance's own
        // constructor, which has already done the same steps.
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        AppLovinSdk.initializeSdk(context);

        ElmeliaLogger.d(TAG, "mediator init. ID : " + mPartner.getSdkKey() + " PL : " + mPartner.getAdPlacement());
        setUserId(getAppLovinSdk(context));
        mAppLovinAdService = getAppLovinSdk(context).getAdService();
    }

    @Override
    public boolean isAdReadyToShow() {
        if (isInterstitial()) {
            // An interstitial is ready only when both the dialog and a loaded ad exist. For
            // rewarded, the incentivized object must hold a preloaded ad.
            return mInterstitialAdDialog == null || mAppLovinInterstitialAd == null ? false : true;
        } else if (isRewarded()) {
            return mAppLovinIncentivizedInterstitial != null && mAppLovinIncentivizedInterstitial.isAdReadyToDisplay();
        }
        return super.isAdReadyToShow();
    }

    @Override
    public void showBannerAd() {
        // no-op
    }

    @Override
    public void showPushdownAd() {
        // no-op
    }

    @Override
    public void showInterstitialAd() {
        ElmeliaLogger.d(TAG, "showInterstitialAd. mInterstitialAdDialog: " + mInterstitialAdDialog + " mAppLovinInterstitialAd: " + mAppLovinInterstitialAd);
        // The ad is cleared after showAndRender, so the next load requests a new one instead of
        // replaying a shown ad. With no dialog or ad, the interstitial handler gets
        // INTERNAL_ERROR.
        if (mInterstitialAdDialog != null && mAppLovinInterstitialAd != null) {
            mInterstitialAdDialog.showAndRender(mAppLovinInterstitialAd);
            mAppLovinInterstitialAd = null;
        } else {
            appLovinInterstitialAdListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void showRewardedAd() {
        if (mAppLovinIncentivizedInterstitial != null) {
            // The single handler is passed as all four listener arguments of show; without an
            // incentivized object the failure goes to the same handler.
            mAppLovinIncentivizedInterstitial.show(mContext, mApplovinRewardAdListener, mApplovinRewardAdListener, mApplovinRewardAdListener, mApplovinRewardAdListener);
        } else {
            mApplovinRewardAdListener.onRewardedVideoFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void loadInterstitialAd() {
        // Records the load start time and applies privacy flags before any request is made.
        startTime = System.currentTimeMillis();
        setPrivacySettings(mContext);

        // The main partner joins the related list so it is sorted with them; originalPartners then
        // keeps the full sorted list that getPartner searches.
        getRelatedPartners().add(mPartner);

        //sort the partners by preference.
        Collections.sort(getRelatedPartners(), Mediator.partnerComparator);

        //keep the original partners.
        originalPartners.addAll(getRelatedPartners());

        //remove the first partner and make it the main partner for this mediator.
        mPartner = getRelatedPartners().removeFirst();

        //print all the partners
        for (Partner partner : originalPartners) {
            ElmeliaLogger.d(TAG, "load instance: " + partner.getPartnerName() + " " + partner.getType() + "  placement: " + partner.getAdPlacement() + "  partner id: " + partner.getPartnerId() + "  ad network id: " + partner.getAdNetworkId());
        }

        // Now prepare and load the ads.
        loadInterstitialInstances();
    }

    public void loadInterstitialInstances() {
        // A new handler is bound to the current main partner on every load, replacing any earlier
        // one.
        appLovinInterstitialAdListener = new InterstitialAdHandler(this, mPartner, mInterstitialListener);

        // A dialog and ad left in the static fields by an earlier load or instance are served
        // without a network request.
        if (mInterstitialAdDialog != null && mAppLovinInterstitialAd != null) {
            ElmeliaLogger.d(TAG, "loadInterstitialInstances found cached");
            // The partner owning the cached zone becomes the main partner, or the current one
            // stays when none matches; the handler built above still carries the earlier partner.
            mPartner = getPartner(interstitialPlacementId);

            mInterstitialAdDialog.setAdDisplayListener(appLovinInterstitialAdListener);
            mInterstitialAdDialog.setAdClickListener(appLovinInterstitialAdListener);
            mInterstitialAdDialog.setAdVideoPlaybackListener(appLovinInterstitialAdListener);
            // Hands the cached ad to the handler as if it had just loaded.
            appLovinInterstitialAdListener.adReceived(mAppLovinInterstitialAd);
            return;
        }

        ElmeliaLogger.d(TAG, "loadInterstitialInstances none cached");
        // A new dialog is created for the current SDK key and bound to the handler for display,
        // click and video playback events.
        mInterstitialAdDialog = AppLovinInterstitialAd.create(getAppLovinSdk(mContext), mContext);
        mInterstitialAdDialog.setAdDisplayListener(appLovinInterstitialAdListener);
        mInterstitialAdDialog.setAdClickListener(appLovinInterstitialAdListener);
        mInterstitialAdDialog.setAdVideoPlaybackListener(appLovinInterstitialAdListener);

        // The zone is stored statically so a later cached load can find its owning partner; with
        // no zone the default interstitial size is requested.
        interstitialPlacementId = getSinglePlacementId();
        if (interstitialPlacementId == null) {
            mAppLovinAdService.loadNextAd(AppLovinAdSize.INTERSTITIAL, appLovinInterstitialAdListener);
        } else {
            ElmeliaLogger.d(TAG, "loadInterstitialInstances interstitialPlacementId: " + interstitialPlacementId);
            mAppLovinAdService.loadNextAdForZoneId(interstitialPlacementId, appLovinInterstitialAdListener);
        }
    }

    @Override
    public void loadRewardedAd() {
        // Same partner merging, sorting and selection as loadInterstitialAd, followed by the
        // rewarded load.
        startTime = System.currentTimeMillis();
        setPrivacySettings(mContext);
        //set all partners including the main partner passed in to init method.
        getRelatedPartners().add(mPartner);

        //sort the partners by preference.
        Collections.sort(getRelatedPartners(), Mediator.partnerComparator);

        //keep the original partners.
        originalPartners.addAll(getRelatedPartners());

        //remove the first partner and make it the main partner for this mediator.
        mPartner = getRelatedPartners().removeFirst();

        //print all the partners
        for (Partner partner : originalPartners) {
            ElmeliaLogger.d(TAG, "load instance: " + partner.getPartnerName() + " " + partner.getType() + "  placement: " + partner.getAdPlacement() + "  partner id: " + partner.getPartnerId() + "  ad network id: " + partner.getAdNetworkId());
        }

        // Now prepare and load the ads.
        loadRewardedInstances();
    }

    public void loadRewardedInstances() {
        mApplovinRewardAdListener = new RewardedAdHandler(this, mPartner, mMediationRewardVideoListener);

        // Reuses a cached incentivized object and ad from a prior load; the ad reaches the handler
        // at once and no preload runs.
        if (mAppLovinIncentivizedInterstitial != null && mAppLovinRewardedAd != null) {
            mPartner = getPartner(rewardedPlacementId);

            mApplovinRewardAdListener.adReceived(mAppLovinRewardedAd);
            return;
        }

        // With no zone the incentivized object uses the SDK default; otherwise it is created for
        // that zone. preload then reports through the handler.
        rewardedPlacementId = getSinglePlacementId();
        if (rewardedPlacementId == null) {
            mAppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(getAppLovinSdk(mContext));
        } else {
            mAppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(rewardedPlacementId, getAppLovinSdk(mContext));
        }

        mAppLovinIncentivizedInterstitial.preload(mApplovinRewardAdListener);
    }

    @Override
    public void fireMediatorImpressionEvent() {
        // Sends the native ad's impression tracking URL through AppLovin's postback service;
        // success and failure are only logged, and without a native ad nothing is sent.
        if (mNativeAd != null) {
            ElmeliaLogger.d(TAG, "Fire Ad Not Null");
            String brickAndMortarImpressionUrl = mNativeAd.getImpressionTrackingUrl();
            getAppLovinSdk(mContext).getPostbackService().dispatchPostbackAsync(brickAndMortarImpressionUrl, new AppLovinPostbackListener() {
                @Override
                public void onPostbackSuccess(String url) {
                    ElmeliaLogger.d(TAG, "onPostbackSuccess url : " + url);
                }

                @Override
                public void onPostbackFailure(String url, int errorCode) {
                    ElmeliaLogger.e(TAG, "onPostbackFailure with url : " + url + " error code: " + errorCode);
                }

            });
        } else {
            ElmeliaLogger.d(TAG, "No Fire Ad Null");
        }
    }

    private void setPrivacySettings(Context mContext) {
        // GDPR subjects are marked as not consenting; for other users the consent setting is left
        // as it was.
        if (Chocolate.isSubjectToGDPR(this.mContext)) {
            AppLovinPrivacySettings.setHasUserConsent(false, mContext);
        }
        // The COPPA value is compared ignoring case: "TRUE" marks the user age restricted, any
        // other non-null value clears the flag, and null leaves it untouched.
        if (mLvdoAdRequest != null && mLvdoAdRequest.getCOPPAConfig() != null) {
            if (mLvdoAdRequest.getCOPPAConfig().equalsIgnoreCase("true")) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, mContext);
            } else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mContext);
            }
        }
    }

    @Override
    public int minSDKIntVersion() {
        return Build.VERSION_CODES.LOLLIPOP;
    }

    private void setUserId(AppLovinSdk appLovinSdk) {
        try {
            // Only a non-empty user ID is passed on; any throwable is logged and swallowed so
            // construction continues.
            if (!TextUtils.isEmpty(Chocolate.getUserId(this.mContext))) {
                appLovinSdk.setUserIdentifier(Chocolate.getUserId(this.mContext));
            }
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "", t);
        }

    }

    public AppLovinNativeAd getNativeAd() {
        return mNativeAd;
    }

    @Override
    public void showNativeAd() {
        // Privacy flags are set before either the cache check or the load.
        setPrivacySettings(mContext);
        NativeAdHandler mNativeAdHandler = new NativeAdHandler(this, mPartner, mBannerListener, getAppLovinSdk(mContext), mContext);

        try {
            // Banner views are cached by partner name. A cached view is reused only when its
            // context equals the current one; a mismatched entry is removed and a new ad is loaded
            // below.
            View view = LVDOBannerPartnerHelper.get(mPartner.getPartnerName());
            if (view != null) {
                if (view.getContext() != null && view.getContext().equals(mContext)) {
                    ElmeliaLogger.d(TAG, "BannerCache. found banner view in cache: " + view + " for key: " + mPartner.getPartnerName());
                    if (mBannerListener != null) {
                        // Click listeners are reattached so the cached view still launches the
                        // click target.
                        setOnClickListeners(view);

                        mBannerListener.onBannerAdLoaded(this, view);
                        ElmeliaLogger.d(TAG, "banner onAdLoaded()");
                    }

                    // Returns even without a listener, so no new load runs while a matching view
                    // is cached.
                    return;
                } else {
                    ElmeliaLogger.w(TAG, "BannerCache. found banner view in cache, but different original context.  view context: " + view.getContext() + " current: " + mContext + " for key: " + mPartner.getPartnerName());
                    // Un-track the view and clear.
                    LVDOBannerPartnerHelper.remove(mPartner.getPartnerName());
                }
            }
        } catch (Throwable t) {
            // Any failure while reading the cache falls through to a normal load.
            ElmeliaLogger.e(TAG, "cached native ad failed: " + t);
        }

        // The native handler receives the load result.
        getAppLovinSdk(mContext).getNativeAdService().loadNextAd(mNativeAdHandler);
    }

    private void setOnClickListeners(View view) {
        try {
            // Both the media view and the icon launch the click target. If the first lookup
            // throws, the error is only logged and the icon stays unbound.
            view.findViewById(com.elmelia.ads.lw.applovin.R.id.mediaView).setOnClickListener(onClickListener);
            view.findViewById(com.elmelia.ads.lw.applovin.R.id.adIcon).setOnClickListener(onClickListener);
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "", t);
        }
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchTarget();
        }
    };

    /**
     * Reports the click to the banner listener before opening the target; does nothing without a
     * native ad.
     */
    private void launchTarget() {
        if (mNativeAd != null) {
            if (mBannerListener != null) {
                mBannerListener.onBannerAdClicked(this, getView());
            }
            mNativeAd.launchClickTarget(mContext);
        }
    }

    public void setNativeAd(AppLovinNativeAd mNativeAd) {
        this.mNativeAd = mNativeAd;
        // The view is cached under the partner name, where showNativeAd can later reuse it.
        LVDOBannerPartnerHelper.put(mPartner.getPartnerName(), getView());

        // If a banner listener is provided, raise the ad loaded event.
        if (mBannerListener != null) {
            mBannerListener.onBannerAdLoaded(this, getView());
        }
    }

    public void setInterstitialAd(AppLovinAd mAppLovinInterstitialAd) {
        // Writes the shared static slot, so the ad is visible to every instance.
        this.mAppLovinInterstitialAd = mAppLovinInterstitialAd;
    }

    public void setRewardedAd(AppLovinAd mAppLovinRewardedAd) {
        this.mAppLovinRewardedAd = mAppLovinRewardedAd;
    }

    public void destroyRewardedAd() {
        // Only drops the reference; the next load creates a new incentivized object.
        this.mAppLovinIncentivizedInterstitial = null;
    }

    public void dismissRewardedAd() {
        try {
            if (mAppLovinIncentivizedInterstitial != null) {
                // Dismissal is followed by dropping the object, so isAdReadyToShow then returns
                // false for rewarded; failures are logged, not thrown.
                mAppLovinIncentivizedInterstitial.dismiss();
                destroyRewardedAd();
            }
        } catch (Throwable t) {
            ElmeliaLogger.e(TAG, "failed to auto dismiss rewarded ad: " + t);
        }
    }
}
