/*
 * Adapts the ads SDK to the Mediator contract for banner, native, interstitial, rewarded and
 * preroll formats, and reports each outcome through the listener fields it inherits from Mediator.
 * init prefetches a rewarded ad, and if that fails an interstitial, into static fields.
 * loadInterstitialAd and loadRewardedAd reuse those fields when isAdReadyToShow finds a ready ad
 * for the partner type, and otherwise create and load a fresh InterstitialAd. Banners go through
 * showBannerAd, which maps three supported sizes to SDK sizes and reuses an AdLayout cached per
 * partner name by LVDOBannerPartnerHelper when its context matches. Banner, interstitial and
 * rewarded loads first register the app key, which test mode replaces with a fixed test key.
 */
package com.elmelia.ads.lw;

import ads.banner.AdLoadListener;
import ads.banner.PrerollVideoController;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.elmelia.ads.lw.LVDOConstants.LVDOErrorCode;

import java.util.List;

public class AmazonMediator extends Mediator {
    public static final String TAG = "AmazonMediator";
    /**
     * Floors arrive as float dollars; multiplying by this and casting to long gives the
     * microdollar value setFloorPrice takes, so a 0.25 floor becomes 250000.
     */
    public static final long MICRODOLLARS_PER_DOLLAR = 1000000L;
    /**
     * Static, so an ad prefetched by init on one instance is visible to whichever instance later
     * loads or shows an interstitial; loadInterstitialAd overwrites it whenever no ready ad is
     * present.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Rewarded ads also use the InterstitialAd type and are static for the same sharing with the
     * prefetch in init.
     */
    public static InterstitialAd rewardedAd;
    /**
     * Assigned only by loadPreRollAd, and only when the context is an Activity; pause, resume and
     * clear act on it only when it is non-null.
     */
    public PrerollVideoController prerollAd;
    public static final String TEST_AMAZON_KEY = "AMAZON_TEST_APP_KEY_PLACEHOLDER";
    /**
     * Holds either a freshly built layout or one taken from the banner cache; the onAdLoaded
     * callback in showBanner puts it back into the cache under the partner name.
     */
    public AdLayout bannerAdView;

    public AmazonMediator(Partner partner, Context context) {
        super(partner, context);
        // Test mode turns on SDK testing and logging at construction, before any app key is
        // registered.
        if (isTestModeEnabled()) {
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }
    }

    /**
     * Falls back to an empty string when the partner or its type is null, so the equals checks in
     * isAdReadyToShow cannot hit a null receiver.
     */
    private String getAdType() {
        if (mPartner != null && mPartner.getType() != null) {
            return mPartner.getType();
        }
        return "";
    }

    /**
     * Converts dp to pixels by display density, truncating; for example 320 at density 2.75 gives
     * 880.
     */
    private int getSize(int size) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (size * density);
    }

    @Override
    public boolean isConcurrentRequestAllowed(String adType) {
        return false;
    }

    /**
     * Prefetches an interstitial into the shared static field so a later loadInterstitialAd can
     * report it from cache. Unlike the load paths, the floor is applied here even when it is zero.
     */
    private void nativePrefetchInterstitial(final Context context, String sdk_key,
                                            float floor) {
        ElmeliaLogger.d(TAG,
                "nativePrefetch interstitial. sdk_key: " + sdk_key + " floor: " + floor);
        setSdkKey(sdk_key);

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setListener(new AdLoadListener());
        AdTargetingOptions options = new AdTargetingOptions();
        // The long cast truncates; a 1.5 floor gives 1500000 microdollars.
        options.setFloorPrice((long) (floor * MICRODOLLARS_PER_DOLLAR));
        interstitialAd.loadAd(options);
    }

    /**
     * Prefetches a rewarded ad. When interstitialSdkKey is non-null, a failed rewarded load chains
     * into an interstitial prefetch, so the interstitial request starts only after the rewarded
     * one fails.
     */
    private void nativePrefetchRewarded(final Context context, String sdk_key,
                                        float floor, final String interstitialSdkKey, final float interstitialFloor) {
        ElmeliaLogger.d(TAG, "nativePrefetch rewarded. sdk_key: " + sdk_key + " floor: " + floor);
        setSdkKey(sdk_key);

        rewardedAd = new InterstitialAd(context);
        rewardedAd.setListener(new AdLoadListener() {
            @Override
            public void onAdFailed() {
                // init passes null here when no interstitial partner was found, which ends the
                // chain after the rewarded failure.
                if (interstitialSdkKey != null) {
                    // The chained prefetch runs inside an SDK callback, so any throwable is caught
                    // and logged rather than propagated out of it.
                    try {
                        nativePrefetchInterstitial(context, interstitialSdkKey, interstitialFloor);
                    } catch (Throwable th) {
                        ElmeliaLogger.e(TAG, "nativePrefetchInterstitial failed", th);
                    }
                }
            }
        });

        AdTargetingOptions options = new AdTargetingOptions();
        options.setFloorPrice((long) (floor * MICRODOLLARS_PER_DOLLAR));
        rewardedAd.loadAd(options);
    }

    /**
     * In test mode the test key is written into the partner itself, so every later getSdkKey read,
     * including the log lines, sees the test key.
     */
    private void setSdkKey(Partner partner) {
        if (isTestModeEnabled()) {
            partner.setSdkKey(TEST_AMAZON_KEY);
        }
        AdRegistration.setAppKey(partner.getSdkKey());
    }

    /**
     * Tries the per-partner banner cache first and returns early on a hit; otherwise builds a new
     * AdLayout of the given SDK size, sized in pixels from mLvdoAdSize, and loads it with the
     * partner floor.
     */
    private void showBanner(AdSize size) {
        setSdkKey(mPartner);
        final AdListener listener = new AdListener() {
            @Override
            public void onAdExpanded(Ad ad) {
                ElmeliaLogger.d(TAG, "showBannerAd. onAdExpanded");
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                ElmeliaLogger.d(TAG, "showBannerAd. onAdCollapsed");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                ElmeliaLogger.d(TAG, "showBannerAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdFailed(AmazonMediator.this, null, LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ElmeliaLogger.d(TAG, "showBannerAd. onAdLoaded. ");
                // Caching the loaded view under the partner name lets the next showBanner with the
                // same context skip the network load.
                LVDOBannerPartnerHelper.put(mPartner.getPartnerName(), bannerAdView);
                if (mBannerListener != null) {
                    mBannerListener.onBannerAdLoaded(AmazonMediator.this, bannerAdView);
                }
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ElmeliaLogger.d(TAG, "onAdDismissed");
            }

        };

        // check cache
        try {
            // A cached view is reused only if it was built with the same context as this mediator;
            // on a mismatch the entry is evicted and execution falls through to a fresh load.
            View view = LVDOBannerPartnerHelper.get(mPartner.getPartnerName());
            if (view != null) {
                if (view.getContext() != null && view.getContext().equals(mContext)) {
                    ElmeliaLogger.d(TAG, "BannerCache. found banner view in cache: " + view + " for key: " + mPartner.getPartnerName());
                    bannerAdView = (AdLayout) view;
                    bannerAdView.setListener(listener);
                    // Invokes the load callback directly with null arguments, which onAdLoaded
                    // does not read, so the banner listener is notified just as for a fresh load
                    // and the view is re-cached.
                    listener.onAdLoaded(null, null);
                    return;
                } else {
                    ElmeliaLogger.w(TAG, "BannerCache. found banner view in cache, but different original context. " +
                            " view context: " + view.getContext() + " current: " + mContext + " for key: " + mPartner.getPartnerName());
                    LVDOBannerPartnerHelper.remove(mPartner.getPartnerName());
                }
            }
        } catch (Throwable th) {
            ElmeliaLogger.e(TAG, "cached native ad failed: " + th);
        }

        bannerAdView = new AdLayout(mContext, size);
        // Width and height come from mLvdoAdSize in dp, converted by getSize, so 300x250 at
        // density 2 yields 600x500 pixels.
        FrameLayout.LayoutParams adViewParams =
                new FrameLayout.LayoutParams(getSize(mLvdoAdSize.getWidth()), getSize(mLvdoAdSize.getHeight()));
        bannerAdView.setLayoutParams(adViewParams);
        bannerAdView.setListener(listener);

        AdTargetingOptions options = new AdTargetingOptions();
        // A zero or negative floor leaves the targeting options without a floor price.
        if (mPartner.getFloor() > 0) {
            options.setFloorPrice((long) (mPartner.getFloor() * MICRODOLLARS_PER_DOLLAR));
        }
        ElmeliaLogger.d(TAG, "showNative. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
        bannerAdView.loadAd(options);
    }

    @Override
    public void clear() {
        // Only the preroll controller is torn down here; the static interstitial and rewarded ads
        // stay in place for reuse.
        if (prerollAd != null) {
            prerollAd.destroy();
        }
    }

    @Override
    public void init(Context context, List<Partner> partners) {
        // With a null or empty list nothing is prefetched.
        if (partners == null || partners.size() == 0) {
            return;
        }

        String rewardedSdkKey = null, interstitialSdkKey = null;
        float rewardedFloor = 0.0f, interstitialFloor = 0.0f;
        // When several partners share a type, the last one in the list sets the key and floor.
        for (Partner p : partners) {
            if (p.getType().equals("rewardvideo")) {
                rewardedSdkKey = p.getSdkKey();
                rewardedFloor = p.getFloor();
            } else if (p.getType().equals("interstitial")) {
                interstitialSdkKey = p.getSdkKey();
                interstitialFloor = p.getFloor();
            }
        }

        // Test mode makes both keys non-null, so the first branch below runs: rewarded prefetch
        // first, interstitial on its failure.
        if (isTestModeEnabled()) {
            rewardedSdkKey = TEST_AMAZON_KEY;
            interstitialSdkKey = TEST_AMAZON_KEY;
        }

        // Rewarded takes priority; an interstitial is prefetched directly only when no rewarded
        // partner exists.
        if (rewardedSdkKey != null && interstitialSdkKey != null) {
            nativePrefetchRewarded(context, rewardedSdkKey, rewardedFloor, interstitialSdkKey, interstitialFloor);
        } else if (rewardedSdkKey != null) {
            nativePrefetchRewarded(context, rewardedSdkKey, rewardedFloor, null, 0);
        } else if (interstitialSdkKey != null) {
            nativePrefetchInterstitial(context, interstitialSdkKey, interstitialFloor);
        }
    }

    @Override
    public boolean isAdReadyToShow() {
        // Readiness is judged by the partner type alone. An ad currently showing is excluded, so
        // it is not reported as reusable; other types defer to Mediator.
        if (getAdType().equals("interstitial")) {
            return (interstitialAd != null && interstitialAd.isReady() && !interstitialAd.isShowing());
        } else if (getAdType().equals("rewardvideo")) {
            return (rewardedAd != null && rewardedAd.isReady() && !rewardedAd.isShowing());
        } else {
            return super.isAdReadyToShow();
        }
    }

    @Override
    public boolean isBannerSupported() {
        // Only these three sizes are accepted, matching the three branches in showBannerAd.
        if ((mLvdoAdSize.getWidth() == 300 && mLvdoAdSize.getHeight() == 250)) {
            return true;
        } else if (mLvdoAdSize.getWidth() == 320 && mLvdoAdSize.getHeight() == 50) {
            return true;
        } else if (mLvdoAdSize.getWidth() == 728 && mLvdoAdSize.getHeight() == 90) {
            return true;
        }
        return false;
    }

    @Override
    public void loadInterstitialAd() {
        setSdkKey(mPartner);
        final AdListener listener = new AdListener() {
            @Override
            public void onAdExpanded(Ad ad) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdExpanded. ");
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdCollapsed.");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(AmazonMediator.this, null, LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdLoaded. ");
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded(AmazonMediator.this, ad);
                }
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdDismissed.");
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialDismissed(AmazonMediator.this, null);
                }
            }

        };

        // For an interstitial partner this reuses the prefetched or previously loaded shared ad.
        // Replacing its listener routes that ad's later dismiss callback to this mediator's
        // listener.
        if (isAdReadyToShow()) {
            ElmeliaLogger.d(TAG,
                    "loadInterstitialAd (found in cache) sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
            interstitialAd.setListener(listener);
            // The cache path reports a null ad to onInterstitialLoaded, whereas a fresh load
            // passes the SDK ad.
            listener.onAdLoaded(null, null);
            return;
        }

        // Replaces the shared static instance, so any other holder of the old reference no longer
        // sees it through this field.
        interstitialAd = new InterstitialAd(mContext);
        ElmeliaLogger.d(TAG, "loadInterstitialAd. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
        interstitialAd.setListener(listener);
        AdTargetingOptions options = new AdTargetingOptions();
        if (mPartner.getFloor() > 0) {
            options.setFloorPrice((long) (mPartner.getFloor() * MICRODOLLARS_PER_DOLLAR));
        }
        interstitialAd.loadAd(options);
    }

    @Override
    public void loadPreRollAd() {
        // PrerollVideoController is built from an Activity; any other context fails at once with
        // INTERNAL_ERROR.
        if (!(mContext instanceof Activity)) {
            if (mPrerollVideoListener != null) {
                mPrerollVideoListener.onPrerollAdFailed(this, null, LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        prerollAd = new PrerollVideoController((Activity) mContext);
        prerollAd.setTimeout(7000L);
        prerollAd.setAutoPlay(true);
        prerollAd.setAdListener(new AdListener() {
            @Override
            public void onAdExpanded(Ad ad) {
            }

            @Override
            public void onAdCollapsed(Ad ad) {
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                if (mPrerollVideoListener != null) {
                    mPrerollVideoListener.onPrerollAdFailed(AmazonMediator.this, null, LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                if (mPrerollVideoListener != null) {
                    // The loaded and dismissed callbacks read prerollAd's view, so they report
                    // whichever controller the field holds when they fire.
                    mPrerollVideoListener.onPrerollAdLoaded(AmazonMediator.this, prerollAd.getView());
                }
            }

            @Override
            public void onAdDismissed(Ad ad) {
                if (mPrerollVideoListener != null) {
                    mPrerollVideoListener.onPrerollAdCompleted(AmazonMediator.this, prerollAd.getView());
                }
            }
        });
    }

    @Override
    public void loadRewardedAd() {
        setSdkKey(mPartner);
        final AdListener listener = new AdListener() {
            @Override
            public void onAdExpanded(Ad ad) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onAdExpanded. ");
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onAdCollapsed.");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoFailed(AmazonMediator.this, null, LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onAdLoaded. ");
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoLoaded(AmazonMediator.this, ad);
                }
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onRewardedVideoCompleted. onAdDismissed.");
                // Dismissal is reported as completion followed by dismissal, so every dismissed
                // rewarded ad counts as completed.
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoCompleted(AmazonMediator.this, null);
                    mMediationRewardVideoListener.onRewardedVideoDismissed(AmazonMediator.this, null);
                }
            }
        };

        // Same cache rule as loadInterstitialAd: a ready rewarded ad gets this listener and is
        // reported as loaded with a null ad.
        if (isAdReadyToShow()) {
            ElmeliaLogger.d(TAG,
                    "loadRewardedAd (found in cache) sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
            rewardedAd.setListener(listener);
            listener.onAdLoaded(null, null);
            return;
        }

        // Replaces the shared static rewarded instance before loading.
        rewardedAd = new InterstitialAd(mContext);
        ElmeliaLogger.d(TAG, "loadRewardedAd. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
        rewardedAd.setListener(listener);
        AdTargetingOptions options = new AdTargetingOptions();
        if (mPartner.getFloor() > 0) {
            options.setFloorPrice((long) (mPartner.getFloor() * MICRODOLLARS_PER_DOLLAR));
        }
        rewardedAd.loadAd(options);
    }

    @Override
    public void pause() {
        if (prerollAd != null) {
            prerollAd.pause();
        }
    }

    @Override
    public void resume() {
        if (prerollAd != null) {
            prerollAd.resume();
        }
    }

    @Override
    public void showBannerAd() {
        // Sizes outside these three do nothing and call no listener.
        if (mLvdoAdSize.getWidth() == 300 && mLvdoAdSize.getHeight() == 250) {
            showBanner(AdSize.SIZE_300x250);
        } else if (mLvdoAdSize.getWidth() == 320 && mLvdoAdSize.getHeight() == 50) {
            showBanner(AdSize.SIZE_320x50);
        } else if (mLvdoAdSize.getWidth() == 728 && mLvdoAdSize.getHeight() == 90) {
            showBanner(AdSize.SIZE_728x90);
        }
    }

    @Override
    public void showInterstitialAd() {
        // Showing checks only isReady, not isShowing. onInterstitialShown fires right after showAd
        // is called rather than from an SDK callback, and a missing or unready ad is reported as
        // AD_EXPIRED.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown(this, null);
            }
        } else {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(this, null, LVDOErrorCode.AD_EXPIRED);
            }
        }
    }

    @Override
    public void showNativeAd() {
        // Native requests are served as banners, so they follow the same size mapping and cache.
        showBannerAd();
    }

    @Override
    public void showPreRollAd(PreRollVideoAd preRollVideoAd) {
        // With a null container the view is not attached, but show and the shown callback still
        // run.
        if (preRollVideoAd != null) {
            preRollVideoAd.removeAllViews();
            preRollVideoAd.addView(prerollAd.getView());
        }
        prerollAd.show();
        if (mPrerollVideoListener != null) {
            mPrerollVideoListener.onPrerollAdShown(this, prerollAd.getView());
        }
    }

    @Override
    public void showPushdownAd() {
        // not supported
    }

    @Override
    public void showRewardedAd() {
        // Mirrors showInterstitialAd: shown is reported right after showAd, and a missing or
        // unready ad is reported as AD_EXPIRED.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShown(this, null);
            }
        } else {
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShownError(this, null, LVDOErrorCode.AD_EXPIRED);
            }
        }
    }

    /**
     * Unlike the Partner overload, this leaves any partner untouched and substitutes the test key
     * only at registration; the prefetch paths use it because they hold just a raw key.
     */
    private void setSdkKey(String sdkKey) {
        AdRegistration.setAppKey(isTestModeEnabled() ? TEST_AMAZON_KEY : sdkKey);
    }
}
