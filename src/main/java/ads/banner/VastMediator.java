/*
 * Loads and shows VAST ads for interstitial, rewarded, preroll and inview banner requests. Each
 * load builds a request URL with AdUrlBuilder, fetches it with VastFetcher and, on success, stores
 * a controller or view in a field. That field is later read by isAdReadyToShow, the show methods,
 * onPause, onResume and clear. Failures go to the listener of the requested ad type. When
 * SdkManager.testAdsEnabled is set, fixed test keys are fetched instead of the built URL. The user
 * agent is read once from a WebView and attached to the request before each URL is built.
 */
package ads.banner;

import static com.elmelia.ads.lw.LVDOConstants.LVDOErrorCode.INTERNAL_ERROR;
import static com.elmelia.ads.lw.LVDOConstants.LVDOErrorCode.SECURITY_ERROR;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;
import com.elmelia.ads.lw.PreRollVideoAd;
import com.elmelia.ads.lw.VASTXmlParser;

public class VastMediator extends Mediator implements AdTrackingListener {
    /**
     * Created on each successful fullscreen fetch and shared by the interstitial and rewarded
     * paths.
     */
    public InterstitialController interstitialController;
    public VastBannerView inViewAd;

    /**
     * Static, so one lazily filled value serves every instance in the process.
     */
    public static String userAgent = null;
    public PreRollController preRollController;

    public VastMediator(Partner partner, Context context) {
        super(partner, context);
        ChocolateLogger.d("medlogs", partner.getPartnerName() + " has been initialized");
    }

    @Override
    public boolean isAdReadyToShow() {
        // Controllers are checked in a fixed order and the first non-null one decides. A leftover
        // interstitial controller therefore answers even when an inview ad is the one loaded.
        if (interstitialController != null) {
            return interstitialController.isAdLoaded();
        } else if (inViewAd != null) {
            return inViewAd.isAdLoaded();
        } else if (preRollController != null) {
            return preRollController.isAdLoaded();
        } else {
            return super.isAdReadyToShow();
        }
    }

    @Override
    public void loadInterstitialAd() {
        loadFullscreenAd(false);
    }

    @Override
    public void loadRewardedAd() {
        loadFullscreenAd(true);
    }

    @Override
    public void loadPreRollAd() {
        // The user agent is put on the request before the URL is built, because buildAdUrl
        // receives the request.
        if (mLvdoAdRequest != null)
            mLvdoAdRequest.setUserAgent(getUserAgent());
        // Preroll always uses the fixed PREROLL_320_480 size rather than mLvdoAdSize. Unlike the
        // fullscreen path, it has no secure-URL or Activity check.
        final String adUrl = AdUrlBuilder.buildAdUrl(mPartner.getAdURLSecure(), mAdUnitID, mContext,
                "preroll", buildTargetParams(mLvdoAdRequest), mLvdoAdRequest, LVDOAdSize.PREROLL_320_480);
        VastFetcher fetcher = new VastFetcher(mContext, "preroll" + LVDOAdSize.PREROLL_320_480.toString(), new VastFetcher.FetchListener() {
            @Override
            public void onSuccess(VASTXmlParser parser) {
                preRollController = new PreRollController(VastMediator.this);
                preRollController.loadAd(parser);
            }

            @Override
            public void onError(LVDOConstants.LVDOErrorCode errCode) {
                mPrerollVideoListener.onPrerollAdFailed(VastMediator.this, null, errCode);
            }
        });
        fetcher.load(SdkManager.testAdsEnabled ? "test vast 4 in extension" : adUrl);
    }

    @Override
    public void showInterstitialAd() {
        // Requires a prior successful loadInterstitialAd or loadRewardedAd, since only the fetch
        // success creates the controller.
        interstitialController.showAd();
    }

    @Override
    public void showRewardedAd() {
        interstitialController.showAd();
    }

    @Override
    public void showPushdownAd() {
        //not supported
    }

    @Override
    public void showPreRollAd(PreRollVideoAd view) {
        preRollController.showAd(view);
    }

    @Override
    public void showBannerAd() {
        // Banner requests are served by the inview path, which loads and shows in one step.
        showNativeAd();
    }

    @Override
    public boolean isConcurrentRequestAllowed(String adType) {
        // Inview requests always allow concurrency; other types follow the base class.
        return adType.equals("inview") || super.isConcurrentRequestAllowed(adType);
    }

    @Override
    public boolean isAutoCloseSupported() {
        return true;
    }

    @Override
    public void onPause() {
        ChocolateLogger.e("ChocolateMediator", "onPause");
        try {
            if (preRollController != null) {
                preRollController.pause();
            } else if (inViewAd != null) {
                inViewAd.pauseAd();
            }
        } catch (Exception e) {
            ChocolateLogger.e("ChocolateMediator", "onPause", e);
        }
    }

    @Override
    public void onResume() {
        ChocolateLogger.e("ChocolateMediator", "onResume");
        try {
            if (preRollController != null) {
                preRollController.resume();
            } else if (inViewAd != null) {
                inViewAd.resumeActiveVideo();
            }
        } catch (Exception e) {
            ChocolateLogger.e("ChocolateMediator", "onResume", e);
        }
    }

    // the user agent is read once from a WebView and cached for all instances
    public final String getUserAgent() {
        // Only the first call builds a WebView; later calls from any instance return the cached
        // string.
        if (userAgent != null) {
            return userAgent;
        }
        WebView webView = new WebView(mContext);
        WebSettings webSettings = webView.getSettings();
        userAgent = webSettings.getUserAgentString();
        return userAgent;
    }

    public final void loadFullscreenAd(final boolean isRewardAd) {
        // Checks run before any network work. An insecure partner URL gives SECURITY_ERROR, then a
        // non-Activity context gives INTERNAL_ERROR. Both go to the rewarded or interstitial
        // listener according to the flag.
        if (!mPartner.isAdURLSecure()) {
            if (isRewardAd) {
                mMediationRewardVideoListener.onRewardedVideoFailed(this, null, SECURITY_ERROR);
            } else {
                mInterstitialListener.onInterstitialFailed(this, null, SECURITY_ERROR);
            }
            return;
        }
        if (mLvdoAdRequest != null)
            mLvdoAdRequest.setUserAgent(getUserAgent());

        if (!(mContext instanceof Activity)) {
            if (isRewardAd) {
                mMediationRewardVideoListener.onRewardedVideoFailed(this, null, INTERNAL_ERROR);
            } else {
                mInterstitialListener.onInterstitialFailed(this, null, INTERNAL_ERROR);
            }
            return;
        }
        final String adUrl = AdUrlBuilder.buildAdUrl(mPartner.getAdURLSecure(), mAdUnitID, mContext,
                isRewardAd ? "rewardvideo" : "interstitial",
                buildTargetParams(mLvdoAdRequest), mLvdoAdRequest, mLvdoAdSize);
        ChocolateLogger.d("ChocolateMediator", "CHOC AD URL = " + adUrl);
        VastFetcher vastFetcher = new VastFetcher(mContext, isRewardAd ?
                "rewardvideo" : "interstitial", new VastFetcher.FetchListener() {
            @Override
            public void onSuccess(VASTXmlParser parser) {
                try {
                    // Price and priority are applied to the partner before the controller loads,
                    // so they stay updated even if loading throws afterwards.
                    onPriceParsed(parser.getPrice());
                    onPriorityParsed(parser.getPriorityLevel());

                    interstitialController = new InterstitialController((Activity) mContext, isRewardAd);
                    AdEventListener listener = isRewardAd ?
                            new AdEventListener(VastMediator.this, mPartner, mMediationRewardVideoListener) :
                            new AdEventListener(VastMediator.this, mPartner, mInterstitialListener);
                    interstitialController.setAdListener(listener);
                    interstitialController.loadAd(parser);
                } catch (Throwable th) {
                    ChocolateLogger.e("ChocolateMediator", "failed:", th);
                    if (isRewardAd) {
                        mMediationRewardVideoListener.onRewardedVideoFailed(VastMediator.this, null, INTERNAL_ERROR);
                    } else {
                        mInterstitialListener.onInterstitialFailed(VastMediator.this, null, INTERNAL_ERROR);
                    }
                }
            }

            @Override
            public void onError(LVDOConstants.LVDOErrorCode errCode) {
                if (isRewardAd) {
                    mMediationRewardVideoListener.onRewardedVideoFailed(VastMediator.this, null, errCode);
                } else {
                    mInterstitialListener.onInterstitialFailed(VastMediator.this, null, errCode);
                }
            }
        });
        if (SdkManager.testAdsEnabled) {
            vastFetcher.load(isRewardAd ? "test vast 2" : "test vast vpaid");
        } else {
            vastFetcher.load(adUrl);
        }
    }

    @Override
    public void clear() {
        ChocolateLogger.e("ChocolateMediator", "clear ");
        if (interstitialController != null) {
            interstitialController.destroy();
        }
        if (inViewAd != null) {
            inViewAd.destroyView();
        }
        if (preRollController != null) {
            preRollController.destroy();
        }
    }

    /**
     * Lifecycle work happens in onPause and onResume; these two hooks do nothing.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean isGDPRReady() {
        return true;
    }

    /**
     * Invoked with the price parsed from the VAST response.
     *
     * @param price parsed price
     */
    @Override
    public void onPriceParsed(final float price) {
        // scale the parsed price by the partner's efficiency when one is set
        float eff = mPartner.getEfficiency();
        ChocolateLogger.d("ChocolateMediator", "CPM : " + price + "EFF : " + eff);
        // Negative prices leave the yield unchanged. For example, price 2.0 with efficiency 0.5
        // stores "1.0", and with efficiency -1 stores "2.0".
        if (price >= 0) {
            final float yieldValue = (eff >= 0) ? price * eff : price;
            ChocolateLogger.v("ChocolateMediator", "Final Yield Value In ChocolateMediator  : " + yieldValue);
            mPartner.setYield(String.valueOf(yieldValue));
        }
    }

    @Override
    public void onPriorityParsed(final int level) {
        ChocolateLogger.d("ChocolateMediator", "Priority In ChocolateMediator : " + level);
        // Only positive levels replace the partner's priority; zero or negative keeps the current
        // one.
        if (level > 0) {
            mPartner.setPriority(level);
        }
    }

    /**
     * Fetch and show the inview ad.
     */
    @Override
    public void showNativeAd() {
        ChocolateLogger.d("ChocolateMediator", "showNativeAd");
        // Unlike the other load paths, the banner listener is null-checked before each failure
        // report.
        if (!mPartner.isAdURLSecure()) {
            if (mBannerListener != null) {
                mBannerListener.onBannerAdFailed(this, null, LVDOConstants.LVDOErrorCode.SECURITY_ERROR);
            }
            return;
        }

        if (mLvdoAdRequest != null)
            mLvdoAdRequest.setUserAgent(getUserAgent());

        try {
            String adUrl = AdUrlBuilder.buildAdUrl(mPartner.getAdURLSecure(), mAdUnitID, mContext, "inview", buildTargetParams(mLvdoAdRequest), mLvdoAdRequest, mLvdoAdSize);
            ChocolateLogger.d("ChocolateMediator", "CHOC AD URL = " + adUrl);
            // The Activity cast sits inside the try, so a non-Activity context ends as
            // INTERNAL_ERROR rather than an uncaught exception.
            inViewAd = new VastBannerView((Activity) mContext, mLvdoAdSize);
            BannerAdListener listener = new BannerAdListener(this, mPartner, mBannerListener);
            // This mediator is also passed as the AdTrackingListener for the banner view.
            inViewAd.loadAd(adUrl, listener, this);
        } catch (Throwable t) {
            if (mBannerListener != null) {
                mBannerListener.onBannerAdFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            ChocolateLogger.e("ChocolateMediator", "failed: ", t);
        }
    }

    // targeting parameters are only sent when COPPA is explicitly off
    public final String buildTargetParams(LVDOAdRequest request) {
        // The COPPA check reads the mLvdoAdRequest field while the parameter feeds the params;
        // callers pass that same field. "FALSE" also matches, while a null request or any other
        // value gives an empty string.
        return (mLvdoAdRequest != null && mLvdoAdRequest.getCOPPAConfig().equalsIgnoreCase("false")) ? LVDOAdUtil.getStringFinalTargetParams(request, mContext) : "";
    }
}
