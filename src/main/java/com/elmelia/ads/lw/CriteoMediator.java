/*
 * Adapts the Criteo publisher SDK to the Mediator contract. It serves banner and native,
 * interstitial, rewarded and preroll ads for one partner entry and passes SDK callbacks on to the
 * mediator's listeners. init registers ad units with the SDK once per process. After that, each
 * load method asks Criteo for a bid on one ad unit and, if the bid succeeds, loads the creative
 * with its bid token. Interstitial and rewarded ads sit in static fields with fill timestamps, so
 * every instance reuses a loaded ad until it is shown, closed, fails or ages out. CriteoAdListener
 * routes each callback by ad type.
 */
package com.elmelia.ads.lw;

import ads.banner.CriteoPreroll;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.criteo.publisher.BidResponse;
import com.criteo.publisher.BidToken;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInitException;
import com.criteo.publisher.CriteoInterstitial;
import com.criteo.publisher.CriteoInterstitialAdDisplayListener;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;

import java.util.ArrayList;
import java.util.List;

public class CriteoMediator extends Mediator {

    public static final String TAG = "CriteoMediator";
    /**
     * Test-mode unit ids. In test mode they overwrite the partner's zone id and are also the units
     * registered by init.
     */
    public static final String FULLSCREEN_TEST_AD_UNIT_ID = "6yws53jyfjgoq1ghnuqb";
    public static final String BANNER_TEST_AD_UNIT_ID = "30s6zt3ayypfyemwjvmp";
    /**
     * Publisher id passed to Criteo.init for every unit registered.
     */
    public static final String CRITEO_PUBLISHER_ID = "YOUR_CRITEO_PUBLISHER_ID";
    /**
     * Banner view of this instance. showBannerAd sets it, and CriteoAdListener passes it to the
     * banner listener and stores it in the banner cache.
     */
    public CriteoBannerView criteoBannerView;
    /**
     * Static, so at most one interstitial is held for all CriteoMediator instances at once. The
     * rewarded slot below works the same way.
     */
    public static CriteoInterstitial interstitialAd;
    /**
     * Milliseconds timestamp stamped by a fresh load's onAdReceived. showInterstitialAd resets it
     * to 0, so after a show the readiness check fails because currentTimeMillis minus 0 is far
     * above ONE_HOUR.
     */
    public static long interstitialFillTime;
    public static CriteoInterstitial rewardedAd;
    public static long rewardedFillTime;
    /**
     * Process-wide guard, so the SDK is initialised at most once across instances.
     */
    public static boolean isInitialized = false;
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, which is 59 minutes. A filled full-screen ad counts as ready
     * only inside this window.
     */
    public static final long ONE_HOUR = 59 * 60 * 1000;
    /**
     * Preroll player created by loadPreRollAd. pause, resume, clear and showPreRollAd act on it.
     */
    public CriteoPreroll prerollAd;


    public CriteoMediator(Partner partner, Context context) {
        super(partner, context);
        ElmeliaLogger.d(TAG, "CriteoMediator " + partner.getType());
    }

    @Override
    public void init(Context context, List<Partner> partners) {

        // Criteo.init needs the Application, which is taken from the Activity. A non-Activity call
        // returns before the flag is touched, so a later Activity call can still initialise.
        if (!(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;

        if (isInitialized) {
            return;
        } else {
            // The flag is set before the SDK call, so a failed init is not retried by later calls.
            isInitialized = true;
        }

        String criteoPublisherId = CRITEO_PUBLISHER_ID;

        // A capacity of 3 matches the test-mode list. In live mode the list grows with the partner
        // count.
        List<AdUnit> adUnits = new ArrayList<>(3);

        // Maps partner types to units. inview becomes a banner of mLvdoAdSize, rewardvideo and
        // interstitial become interstitial units, and preroll becomes a 300x250 banner. Other
        // types are skipped.
        if (!isTestModeEnabled()) {
            for (Partner p : partners) {
                if (p.getType().equals("inview")) {
                    AdUnit adUnit = new BannerAdUnit(p.getZoneId(),
                            new AdSize(mLvdoAdSize.getWidth(), mLvdoAdSize.getHeight()));
                    adUnits.add(adUnit);
                } else if (p.getType().equals("rewardvideo") ||
                        p.getType().equals("interstitial")) {
                    AdUnit adUnit = new InterstitialAdUnit(p.getZoneId());
                    adUnits.add(adUnit);
                } else if (p.getType().equals("preroll")) {
                    AdUnit adUnit = new  BannerAdUnit(p.getZoneId(),
                            new AdSize(300,250));
                    adUnits.add(adUnit);
                }
            }
        } else {
            // Test mode registers both banner sizes under the same test id, plus one interstitial
            // unit.
            BannerAdUnit adUnitBanner320x50 = new BannerAdUnit(BANNER_TEST_AD_UNIT_ID,
                    new AdSize(320, 50));
            BannerAdUnit adUnitBanner300x250 = new BannerAdUnit(BANNER_TEST_AD_UNIT_ID,
                    new AdSize(300, 250));
            InterstitialAdUnit adUnitInterstitial = new InterstitialAdUnit(FULLSCREEN_TEST_AD_UNIT_ID);

            adUnits.add(adUnitBanner300x250);
            adUnits.add(adUnitBanner320x50);
            adUnits.add(adUnitInterstitial);
        }

        // CriteoInitException is only logged. isInitialized stays true, and later bid requests run
        // against whatever the SDK holds.
        try {
            Criteo.init(activity.getApplication(), criteoPublisherId, adUnits);
            ElmeliaLogger.e(TAG, "init success");
        } catch (CriteoInitException e) {
            ChocolateLogger.e(TAG, "init failed", e);
        }
    }

    @Override
    public boolean isAdReadyToShow() {
        // interstitial and rewardvideo use the static cached-ad checks. Every other type defers to
        // the superclass. getAdType gives "" for a null partner or type, so these equals calls
        // cannot throw.
        if (getAdType().equals("interstitial"))
            return isInterstitialAdReady();
        else if (getAdType().equals("rewardvideo")) {
            return isRewardedAdReady();
        }
        return super.isAdReadyToShow();
    }

    @Override
    public boolean isBannerSupported() {
        // Only 300x250, 320x50 and 728x90 pass. For example, 300x50 matches no branch and returns
        // false.
        if (mLvdoAdSize.getWidth() == 300 && mLvdoAdSize.getHeight() == 250) {
            return true;
        } else if (mLvdoAdSize.getWidth() == 320 && mLvdoAdSize.getHeight() == 50) {
            return true;
        } else if (mLvdoAdSize.getWidth() == 728 && mLvdoAdSize.getHeight() == 90) {
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        if (prerollAd != null) {
            prerollAd.release();
        }
    }

    @Override
    public void resume() {
        if (prerollAd != null) {
            prerollAd.resume();
        }
    }

    /**
     * Dropping the static reference makes isInterstitialAdReady false, so the next
     * loadInterstitialAd requests a fresh bid. clearRewarded does the same for the rewarded slot.
     */
    private void clearInterstitial() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    private void clearRewarded() {
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    @Override
    public void showBannerAd() {
        // In test mode the partner's zone id is overwritten in place, so the test id also stays
        // for later calls on this partner.
        if (Chocolate.isTestModeEnabled()) {
            mPartner.setZoneId(BANNER_TEST_AD_UNIT_ID);
        }
        ElmeliaLogger.d(TAG, "showNativeAd " + mPartner.getZoneId());
        try {
            // The banner cache is keyed by partner name. A cached view is reused only if it was
            // created with this same context. Otherwise it is evicted and a new bid is requested.
            View view = LVDOBannerPartnerHelper.get(mPartner.getPartnerName());

            if (view != null) {
                if (view.getContext() != null && view.getContext().equals(mContext)) {
                    ElmeliaLogger.d(TAG, "BannerCache. found banner view in cache: " + view + " for key: " + mPartner.getPartnerName());
                    // The cast assumes the cached view is a CriteoBannerView. Any Throwable in
                    // this cache path is logged, and the code falls through to a normal bid
                    // request.
                    criteoBannerView = (CriteoBannerView) view;
                    CriteoAdListener adListener = new CriteoAdListener(this, "inview", false);
                    criteoBannerView.setCriteoBannerAdListener(new CriteoAdListener(this, "inview", false));
                    // Reports the cached view as loaded right away by calling the listener's
                    // onAdReceived directly, without a network load.
                    adListener.onAdReceived(criteoBannerView);
                    return;
                } else {
                    ElmeliaLogger.w(TAG, "BannerCache. found banner view in cache, but different original context. " +
                            " view context: " + (view.getContext()) + " current: " + mContext + " for key: " + mPartner.getPartnerName());
                    LVDOBannerPartnerHelper.remove(mPartner.getPartnerName());
                }
            }
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "cached native ad failed: " + e);
        }

        // The unit is rebuilt from the current zone id and size. The bid lookup is for this unit,
        // so it should match one registered in init.
        AdUnit adUnit = new BannerAdUnit(mPartner.getZoneId(),
                new AdSize(mLvdoAdSize.getWidth(), mLvdoAdSize.getHeight()));
        BidResponse bidResponse = Criteo.getInstance().getBidResponse(adUnit);

        // Without a successful bid, NO_FILL is reported at once and no view is created.
        if (bidResponse.isBidSuccess()) {
            bidResponse.getPrice();
            BidToken bidToken = bidResponse.getBidToken();

            criteoBannerView = new CriteoBannerView(mContext, (BannerAdUnit) adUnit);

            CriteoAdListener adListener = new CriteoAdListener(this, "inview", true);
            criteoBannerView.setCriteoBannerAdListener(adListener);
            // Loading with the bid token finishes through CriteoAdListener.onAdReceived(View) or
            // onAdFailedToReceive.
            criteoBannerView.loadAd(bidToken);

        } else {
            if (mBannerListener != null) {
                mBannerListener.onBannerAdFailed(this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
        }
    }

    @Override
    public void showPushdownAd() {

    }

    @Override
    public void loadInterstitialAd() {
        if (Chocolate.isTestModeEnabled()) {
            mPartner.setZoneId(FULLSCREEN_TEST_AD_UNIT_ID);
        }
        // Reuse path. A new listener with recordsFillTime false is attached, so the original fill
        // time keeps counting toward the 59-minute window. The loaded callback then fires at once.
        if (isInterstitialAdReady()) {
            ElmeliaLogger.d(TAG, "loadInterstitialAd found in cache " + mPartner.getZoneId());
            CriteoAdListener adListener = new CriteoAdListener(this, "interstitial", false);
            interstitialAd.setCriteoInterstitialAdListener(adListener);
            interstitialAd.setCriteoInterstitialAdDisplayListener(adListener);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded(this, interstitialAd);
            }
        } else {
            // An ad that is stale or not loaded is discarded before the new bid, so a failed bid
            // leaves the slot empty.
            clearInterstitial();
            ElmeliaLogger.d(TAG, "loadInterstitialAd " + mPartner.getZoneId());
            AdUnit adUnit = new InterstitialAdUnit(mPartner.getZoneId());
            BidResponse bidResponse = Criteo.getInstance().getBidResponse(adUnit);

            if (bidResponse.isBidSuccess()) {
                bidResponse.getPrice();
                BidToken bidToken = bidResponse.getBidToken();
                // recordsFillTime true makes onAdReceived stamp interstitialFillTime once this
                // load completes.
                CriteoAdListener adListener = new CriteoAdListener(this, "interstitial", true);
                interstitialAd = new CriteoInterstitial(mContext, (InterstitialAdUnit) adUnit);
                interstitialAd.setCriteoInterstitialAdDisplayListener(adListener);
                interstitialAd.setCriteoInterstitialAdListener(adListener);
                interstitialAd.loadAd(bidToken);
            } else {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }
        }
    }

    @Override
    public void loadRewardedAd() {
        // Rewarded ads follow the interstitial flow but use the rewardedAd slot and the reward
        // listener. They are also loaded as InterstitialAdUnit.
        if (Chocolate.isTestModeEnabled()) {
            mPartner.setZoneId(FULLSCREEN_TEST_AD_UNIT_ID);
        }
        if (isRewardedAdReady()) {
            ElmeliaLogger.d(TAG, "loadRewardedAd found in cache");
            CriteoAdListener adListener = new CriteoAdListener(this, "rewardvideo", false);
            rewardedAd.setCriteoInterstitialAdDisplayListener(adListener);
            rewardedAd.setCriteoInterstitialAdListener(adListener);
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoLoaded(this, rewardedAd);
            }
        } else {
            ElmeliaLogger.d(TAG, "loadRewardedAd " + mPartner.getZoneId());
            clearRewarded();
            AdUnit adUnit = new InterstitialAdUnit(mPartner.getZoneId());
            BidResponse bidResponse = Criteo.getInstance().getBidResponse(adUnit);

            if (bidResponse.isBidSuccess()) {
                BidToken bidToken = bidResponse.getBidToken();
                CriteoAdListener adListener = new CriteoAdListener(this, "rewardvideo", true);
                rewardedAd = new CriteoInterstitial(mContext, (InterstitialAdUnit) adUnit);
                rewardedAd.setCriteoInterstitialAdDisplayListener(adListener);
                rewardedAd.setCriteoInterstitialAdListener(adListener);
                rewardedAd.loadAd(bidToken);
            } else {
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoFailed(this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }

        }
    }

    @Override
    public void showInterstitialAd() {
        ElmeliaLogger.d(TAG, "showInterstitialAd");
        // Precondition: interstitialAd was loaded and is not null. Zeroing the fill time makes the
        // ad count as not ready after this show, so it is not offered again.
        interstitialFillTime = 0;
        interstitialAd.show();
    }

    @Override
    public void showRewardedAd() {
        ElmeliaLogger.d(TAG, "showRewardedAd() ");
        // Same precondition and reset as showInterstitialAd, applied to the rewarded slot.
        rewardedFillTime = 0;
        rewardedAd.show();
    }

    private boolean isInterstitialAdReady() {
        // All three must hold. For example, an ad filled at time T and checked at T + 3,600,000
        // fails, because 3,600,000 is not below 3,540,000.
        return interstitialAd != null &&
                interstitialAd.isAdLoaded() &&
                System.currentTimeMillis() - interstitialFillTime < ONE_HOUR;
    }

    private boolean isRewardedAdReady() {
        return rewardedAd != null &&
                rewardedAd.isAdLoaded() &&
                System.currentTimeMillis() - rewardedFillTime < ONE_HOUR;
    }

    @Override
    public void clear() {
        // Releases the preroll player if one was created. Full-screen statics are left untouched.
        if (prerollAd != null) {
            prerollAd.cleanUp();
        }
    }


    /**
     * One inner listener serves banner, interstitial and display callbacks. adType picks which of
     * the outer listeners hears each event, and that is needed because interstitial and rewarded
     * both use CriteoInterstitial. It reads the outer instance's listeners and the shared static
     * ads.
     */
    public class CriteoAdListener implements CriteoBannerAdListener, CriteoInterstitialAdListener, CriteoInterstitialAdDisplayListener {

        public Mediator mediator;
        public String adType;
        /**
         * True only for listeners attached during a fresh load. Listeners attached on reuse leave
         * the existing fill timestamp alone.
         */
        public boolean recordsFillTime;

        public CriteoAdListener(Mediator mediator, String adType, boolean recordsFillTime) {
            this.mediator = mediator;
            this.adType = adType;
            this.recordsFillTime = recordsFillTime;
        }

        @Override
        public void onAdClicked() {
            ElmeliaLogger.d(TAG, "onAdClicked: " + adType);
            // Interstitial and banner clicks are forwarded. Rewarded clicks are only logged.
            if (adType.equals("interstitial")) {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialClicked(mediator, interstitialAd);
                }
            } else if (adType.equals("rewardvideo")) {

            } else if (adType.equals("inview")) {
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdClicked(mediator, criteoBannerView);
                }
            }
        }

        @Override
        public void onAdClosed() {
            ElmeliaLogger.d(TAG, "onAdClosed: " + adType);
            // On close the static ad is cleared, so the next load requests a new bid instead of
            // reusing a shown ad.
            if (adType.equals("interstitial")) {
                clearInterstitial();

                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialDismissed(mediator, null);
                }
            } else if (adType.equals("rewardvideo")) {
                clearRewarded();
                if (mMediationRewardVideoListener != null) {
                    // Rewarded close reports completion before dismissal, so every close is
                    // reported as a completed video.
                    mMediationRewardVideoListener.onRewardedVideoCompleted(mediator, null);
                    mMediationRewardVideoListener.onRewardedVideoDismissed(mediator, null);
                }
            } else if (adType.equals("inview")) {
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdClosed(mediator, criteoBannerView);
                }
            }
        }

        @Override
        public void onAdFailedToDisplay(CriteoErrorCode criteoErrorCode) {
            ElmeliaLogger.d(TAG, "onAdFailedToDisplay: " + adType + " criteoErrorCode: " + criteoErrorCode);

            // Display failures map to INTERNAL_ERROR. The static ad is not cleared here, and
            // banners ignore this callback.
            if (adType.equals("rewardvideo")) {
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoShownError(CriteoMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            } else if (adType.equals("interstitial")) {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(CriteoMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }
        }

        @Override
        public void onAdFailedToReceive(CriteoErrorCode criteoErrorCode) {
            ElmeliaLogger.d(TAG, "onAdFailedToReceive: " + adType + " criteoErrorCode: " + criteoErrorCode);
            // Receive failures map to NO_FILL and clear the matching static slot, so readiness
            // checks fail until a new load succeeds.
            if (adType.equals("interstitial")) {
                clearInterstitial();
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            } else if (adType.equals("rewardvideo")) {
                clearRewarded();
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            } else if (adType.equals("inview")) {
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }
        }
        @Override
        public void onAdLeftApplication() {
            ElmeliaLogger.d(TAG, "onAdLeftApplication: " + adType);
        }
        @Override
        public void onAdOpened() {
            ElmeliaLogger.d(TAG, "onAdOpened: " + adType);
            // Shown events carry the shared static ad. Banner opens are only logged.
            if (adType.equals("interstitial")) {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialShown(mediator, interstitialAd);
                }
            } else if (adType.equals("rewardvideo")) {
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoShown(mediator, rewardedAd);
                }
            } else if (adType.equals("inview")) {

            }
        }

        @Override
        public void onAdReadyToDisplay() {
            ElmeliaLogger.d(TAG, "onAdReadyToDisplay: " + adType);

        }

        @Override
        public void onAdReceived(View view) {
            ElmeliaLogger.d(TAG, "onAdReceived: " + adType + " view: " + view);

            // Caches the mediator's criteoBannerView, not the callback's view argument, under the
            // partner name for showBannerAd to reuse. The cache path calls this directly too and
            // re-puts the same view.
            LVDOBannerPartnerHelper.put(mPartner.getPartnerName(), criteoBannerView);
            if (mBannerListener != null) {
                try {
                    // If the banner listener throws while handling the load, the same listener
                    // then gets a failure with INTERNAL_ERROR.
                    mBannerListener.onBannerAdLoaded(mediator, criteoBannerView);
                } catch (Throwable th) {
                    mBannerListener.onBannerAdFailed(CriteoMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }
        }

        @Override
        public void onAdReceived() {
            ElmeliaLogger.d(TAG, "onAdReceived: " + adType);
            if (adType.equals("interstitial")) {
                // The timestamp is written before the loaded check. A fill with isAdLoaded false
                // still gets stamped, but readiness also needs isAdLoaded.
                if (recordsFillTime) {
                    interstitialFillTime = System.currentTimeMillis();
                }
                if (mInterstitialListener != null) {
                    // The SDK's loaded state decides success. If the ad is not loaded, NO_FILL is
                    // reported even though a receive callback arrived.
                    if (interstitialAd.isAdLoaded()) {
                        mInterstitialListener.onInterstitialLoaded(mediator, interstitialAd);
                    } else {
                        mInterstitialListener.onInterstitialFailed(CriteoMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                    }
                }
            } else if (adType.equals("rewardvideo")) {
                if (recordsFillTime) {
                    rewardedFillTime = System.currentTimeMillis();
                }
                if (mMediationRewardVideoListener != null) {
                    if (rewardedAd.isAdLoaded()) {
                        mMediationRewardVideoListener.onRewardedVideoLoaded(mediator, rewardedAd);
                    } else {
                        mMediationRewardVideoListener.onRewardedVideoFailed(CriteoMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                    }
                }
            }
        }
    }

    private String getAdType() {
        // Returns "" for a missing partner or type, so callers can compare with equals without
        // null checks.
        if (mPartner == null || mPartner.getType() == null) {
            return "";
        }
        return mPartner.getType();
    }

    @Override
    public void showNativeAd() {
        // Native requests are served as banners.
        showBannerAd();
    }

    @Override
    public int minSDKIntVersion() {
        return 19;
    }

    @Override
    public void loadPreRollAd(){
        if(Chocolate.isTestModeEnabled()){
            mPartner.setZoneId(BANNER_TEST_AD_UNIT_ID);
        }

        // CriteoPreroll needs an Activity. Without one, the failure is reported as INTERNAL_ERROR
        // and nothing is created.
        if (!(mContext instanceof Activity)) {
            if (mPrerollVideoListener != null) {
                mPrerollVideoListener.onPrerollAdFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        // Every call creates a new player and replaces any earlier prerollAd without cleaning it
        // up here.
        prerollAd = new CriteoPreroll((Activity) mContext);
        // Start delay of 7000 ms, with a mute button shown.
        prerollAd.setStartDelay(7000L);
        prerollAd.setMuteButtonEnabled(true);
        prerollAd.loadAd(
                new CriteoBannerAdListener() {
                    @Override
                    public void onAdReceived(View view) {
                        // Every preroll callback passes prerollAd's container rather than the
                        // callback's view.
                        ElmeliaLogger.i(TAG, "onAdReceived view: " + view + " type: " + mPartner.getType());
                        if (mPrerollVideoListener != null) {
                            mPrerollVideoListener.onPrerollAdLoaded(CriteoMediator.this, prerollAd.getContainer());
                        }
                    }
                    @Override
                    public void onAdFailedToReceive(CriteoErrorCode criteoErrorCode) {
                        ElmeliaLogger.i(TAG, "onAdFailedToReceive criteoErrorCode: " + criteoErrorCode + "  type: " + mPartner.getType());
                        if (mPrerollVideoListener != null) {
                            mPrerollVideoListener.onPrerollAdFailed(CriteoMediator.this, prerollAd.getContainer(), LVDOConstants.LVDOErrorCode.NO_FILL);
                        }
                    }
                    @Override
                    public void onAdOpened() {
                        ElmeliaLogger.d(TAG, "onAdOpened: " + mPartner.getType());
                        if(mPrerollVideoListener != null){
                            mPrerollVideoListener.onPrerollAdShown(CriteoMediator.this, prerollAd.getContainer());
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // A closed preroll is reported to the listener as completed.
                        ElmeliaLogger.d(TAG, "onAdReceived: " + mPartner.getType());
                        if (mPrerollVideoListener != null){
                            mPrerollVideoListener.onPrerollAdCompleted(CriteoMediator.this, prerollAd.getContainer());
                        }
                    }
                    @Override
                    public void onAdClicked() {
                        ElmeliaLogger.d(TAG, "onAdClicked: " + mPartner.getType());
                        if(mPrerollVideoListener != null){
                            mPrerollVideoListener.onPrerollAdClicked(CriteoMediator.this, prerollAd.getContainer());
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        ElmeliaLogger.d(TAG, "onAdLeftApplication: " + mPartner.getType());
                    }
                },
                mPartner.getZoneId()
        );
    }

    @Override
    public void showPreRollAd(PreRollVideoAd preRollVideoAd){
        // Replaces the host's children with the preroll container. Precondition: loadPreRollAd has
        // already created prerollAd, since show and getContainer are called unconditionally.
        if (preRollVideoAd != null) {
            preRollVideoAd.removeAllViews();
            preRollVideoAd.addView(prerollAd.getContainer());
        }
        prerollAd.show();
        if(mPrerollVideoListener != null){
            mPrerollVideoListener.onPrerollAdShown(this, prerollAd.getContainer());
        }
    }
}
