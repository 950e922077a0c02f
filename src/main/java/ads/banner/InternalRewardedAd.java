/*
 * Drives the load and show cycle of one rewarded ad through a MediationManager and keeps a single
 * prefetched ad in static fields that every instance shares. load() allows one request per 10
 * seconds across all instances. Within that limit it either reuses its own ready ad, takes over a
 * qualifying cached ad, or starts a new MediationManager. The listener built in the constructor
 * sits between mediation and the caller: it fills the cache on load, and after a dismissal or a
 * real failure it resets the throttle and calls prefetch(). show() saves the reward parameters and
 * records the shown partner, so the next prefetch can skip that partner.
 */
package ads.banner;

import android.content.Context;
import android.text.TextUtils;

import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDOInterstitialAd;
import com.elmelia.ads.lw.LVDORewardedAd;
import com.elmelia.ads.lw.RewardedAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InternalRewardedAd {
    /**
     * The one prefetched ad shared by all instances; load() takes it over and sets this back to
     * null.
     */
    public static LVDORewardedAd cachedAd;
    /**
     * Name of the partner shown most recently; the next prefetch reads it and then clears it.
     */
    public static String cachedPartner;

    public MediationManager mediationManager;
    public LVDORewardedAd ad;
    /**
     * Set just before mediationManager.show(); while true, isReady() is false and show() refuses a
     * second call. Only a fresh request in load() or taking over a cached ad resets it.
     */
    public boolean shown;
    public Context context;

    /**
     * Captured by show() and read back by getRewardParams(), which supplies defaults for the empty
     * ones.
     */
    public String   userId = "",
                    secretKey = "",
                    rewardName = "",
                    rewardAmount = "";

    public RewardedAdListener listener;

    /**
     * Zero means no expiry is known, so isExpired() is false; load() resets it on a fresh request
     * and copies the cached ad's expiry when it takes that ad over.
     */
    public long expiryTime;

    /**
     * Static, so the 10-second throttle applies across all instances; zero lets the next load()
     * through at once.
     */
    public static long lastRequestTime;
    /**
     * True from the moment prefetch() is called until load() starts a fresh request; while it is
     * true, taking over a cached ad fires no RECYCLED tracking event.
     */
    public static boolean fromPrefetch;

    /**
     * adListener may be null; each callback of the wrapping listener reports this instance's ad
     * through getAd(), not the ad that mediation passes in.
     */
    public InternalRewardedAd(Context context, final RewardedAdListener adListener, LVDORewardedAd ad) {
        Chocolate.captureContext(context);

        this.ad = ad;
        this.context = context;
        this.listener = new RewardedAdListener() {
            @Override
            public void onRewardedVideoCompleted(LVDORewardedAd ad) {
                if(adListener != null) {
                    adListener.onRewardedVideoCompleted(getAd());
                }
            }

            @Override
            public void onRewardedVideoLoaded(LVDORewardedAd ad) {
                // A loaded ad goes into the cache only if no ready ad is cached already, so a
                // ready cached ad is never replaced here.
                if(getCachedAd() == null || !getCachedAd().isReady()) {
                    setCachedAd(ad);
                }
                if(adListener != null) {
                    adListener.onRewardedVideoLoaded(getAd());
                }
            }

            @Override
            public void onRewardedVideoDismissed(LVDORewardedAd ad) {
                // Resetting the throttle lets the next load() go through at once instead of being
                // refused as too soon.
                lastRequestTime = 0;
                if(adListener != null) {
                    adListener.onRewardedVideoDismissed(getAd());
                }
                // Falls back to a default request when no manager exists; passes no prefetch
                // listener.
                prefetch(context, mediationManager != null ? mediationManager.adRequest : new LVDOAdRequest(context), null);
            }

            @Override
            public void onRewardedVideoFailed(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode error) {
                // A refused call (throttled, or the ad already shown) made no request, so the
                // throttle holds and nothing is prefetched.
                boolean refused = error == LVDOConstants.LVDOErrorCode.TOO_MANY_MEDIATION_REQUESTS
                        || error == LVDOConstants.LVDOErrorCode.AD_ALREADY_SHOWN;
                if (!refused) {
                    lastRequestTime = 0;
                }
                if(adListener != null) {
                    adListener.onRewardedVideoFailed(getAd(), error);
                }
                if (!refused) {
                    prefetch(context, mediationManager != null ? mediationManager.adRequest : new LVDOAdRequest(context), null);
                }
            }

            @Override
            public void onRewardedVideoShown(LVDORewardedAd ad) {
                if(adListener != null) {
                    adListener.onRewardedVideoShown(getAd());
                }
            }

            @Override
            public void onRewardedVideoShownError(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode error) {
                if(adListener != null) {
                    adListener.onRewardedVideoShownError(getAd(), error);
                }
            }
        };
    }

    public void pause() {
        if(mediationManager != null) {
            try {
                mediationManager.pause();
            } catch(Exception e) {
                ChocolateLogger.e("InternalRewardedAd", "pause() failed", e);
            }
        }
    }

    // ad stays valid for 60 minutes from now
    public void scheduleExpiry() {
        expiryTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60L);
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getWinningPartnerName() {
        return mediationManager != null ? mediationManager.getWinningPartnerName() : "";
    }

    /**
     * Every condition must hold, and any exception from the partner checks yields false.
     */
    public boolean isReady() {
        boolean ready = false;
        try {
            ready = mediationManager != null &&
                    mediationManager.winningPartner != null &&
                    mediationManager.winningPartner.isAdReadyToShow() &&
                    !isExpired() &&
                    !TextUtils.isEmpty(getWinningPartnerName()) &&
                    !shown;
        } catch(Exception e) {
            ChocolateLogger.e("InternalRewardedAd", "isReady() failed", e);
        }
        return ready;
    }

    /**
     * The check runs when the posted runnable runs on the UI thread, not at call time, so a
     * manager that is ready by then is kept.
     */
    public void clearMediation() {
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isReady()) {
                    if(mediationManager != null) {
                        try {
                            mediationManager.clear();
                        } catch (Exception e) {
                            ChocolateLogger.e("InternalRewardedAd", "mediationManager.clear() failed ", e);
                        }
                        mediationManager = null;
                    }
                }
            }
        });
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    public final boolean isExpired() {
        // With expiryTime 0 the result is always false; with expiryTime 1,000 and a current time
        // of 1,001 it is true.
        return expiryTime != 0 && System.currentTimeMillis() > expiryTime;
    }

    public void resume() {
        if(mediationManager != null) {
            try {
                mediationManager.resume();
            } catch(Exception e) {
                ChocolateLogger.e("InternalRewardedAd", "resume() failed", e);
            }
        }
    }

    /**
     * Example: with a previous request at 50,000 ms and the current time 58,000 ms, the gap is
     * 8,000, which is not over 10,000. The call fails with TOO_MANY_MEDIATION_REQUESTS, and the
     * wrapping listener then keeps the throttle and skips the prefetch.
     */
    public void load(LVDOAdRequest adRequest) {
        // at most one mediation request every 10 seconds
        if(System.currentTimeMillis() - lastRequestTime > 10000) {

            // The timestamp is set before any branch, so reuse, an uninitialised SDK and taking
            // over the cache all count against the throttle.
            lastRequestTime = System.currentTimeMillis();
            // This instance's own ad is still ready, so it is reported as loaded again without a
            // new request.
            if (isReady()) {
                if(listener != null) {
                    LVDOAdUtil.fireTrackEvent(mediationManager.winningPartner, LVDOConstants.AdStatus.RECYCLED.getValue());
                    listener.onRewardedVideoLoaded(ad);
                }
                return;
            }

            if (!SdkManager.getInstance().isInitialized()) {
                if (listener != null) {
                    listener.onRewardedVideoFailed(ad, LVDOConstants.LVDOErrorCode.SDK_NOT_INITIALIZED);
                }
                return;
            }

            if (cachedAd != null && cachedAd.isReady() && listener != null) {
                ChocolateLogger.i("InternalRewardedAd", "loadAd. found cached ad: " + cachedAd.getWinningPartnerName());

                // A cached ad whose partner the request does not qualify stays in the cache, and
                // the call goes on to a fresh request.
                if(adRequest == null || adRequest.isPartnerNameQualified(cachedAd.getWinningPartnerName())) {
                    // Take over the cached manager and rebind it to this instance's listener and
                    // ad, whose reward params it reads. Clearing cachedAd ensures only one
                    // instance adopts it.
                    mediationManager = cachedAd.getMediationManager();
                    mediationManager.setListener(listener);
                    mediationManager.rewardedAd = ad;
                    // The cached ad's expiry carries over, so a taken-over ad does not get a new
                    // 60-minute window.
                    expiryTime = cachedAd.getAdExpiry();
                    shown = false;
                    cachedAd = null;

                    if(!fromPrefetch) {
                        LVDOAdUtil.fireTrackEvent(mediationManager.winningPartner, LVDOConstants.AdStatus.RECYCLED.getValue());
                    }
                    listener.onRewardedVideoLoaded(ad);
                    return;
                }
            }

            // A fresh request clears the recorded shown partner, so a later prefetch has no
            // partner to skip unless show() records one again.
            fromPrefetch = false;
            shown = false;
            expiryTime = 0;
            clearCachedPartner();
            mediationManager = new MediationManager(context, ad);
            mediationManager.loadAd(adRequest, listener);
        } else {
            if(listener != null) {
                listener.onRewardedVideoFailed(ad, LVDOConstants.LVDOErrorCode.TOO_MANY_MEDIATION_REQUESTS);
            }
        }

    }

    /**
     * Static; fromPrefetch is set at call time, while the rest runs later on the UI thread. The
     * optional listener is told when the prefetch finishes, whether it succeeds or fails.
     */
    public static void prefetch(final Context context, final LVDOAdRequest adRequest, final PrefetchListener listener) {
        fromPrefetch = true;
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChocolateLogger.d("InternalRewardedAd", "rewarded prefetch...");
                // An existing ready cached ad is kept only if the request still qualifies its
                // partner. As in load(), a null request accepts any cached partner.
                if(getCachedAd() != null && getCachedAd().isReady()) {
                    if(adRequest == null || adRequest.isPartnerNameQualified(getCachedAd().getWinningPartnerName())) {
                        ChocolateLogger.d("InternalRewardedAd", "prefetch. rewarded ad already in cache: " + getCachedAd().getWinningPartnerName());
                        return;
                    } else {
                        ChocolateLogger.d("InternalRewardedAd", "prefetch. " + getCachedAd().getWinningPartnerName() + " in cache, but not qualified in partner list: " + adRequest.getPartnerNames());
                    }
                }

                // The partner just shown is read before it is cleared, so that it can be skipped.
                final String partnerToSkip = getCachedPartner();
                clearCachedPartner();
                final PrefetchListener prefetchListener = new PrefetchListener() {
                    @Override
                    public void onRewardedVideoLoaded(LVDORewardedAd ad) {
                        ChocolateLogger.i("InternalRewardedAd", "prefetch. success: " + ad.getWinningPartnerName());
                        // Unlike the wrapping listener, this overwrites any cached ad without
                        // checking whether it is ready.
                        setCachedAd(ad);
                        if (listener != null) {
                            listener.onPrefetchFinished();
                        }
                    }

                    @Override
                    public void onRewardedVideoFailed(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode error) {
                        if(listener != null) {
                            listener.onPrefetchFinished();
                        }
                    }
                };

                // The prefetched ad has no listener of its own; its manager is marked as a
                // prefetch and reports to prefetchListener.
                LVDORewardedAd rewardedAd = new LVDORewardedAd(context, null);
                rewardedAd.setMediationManager(new MediationManager(context, rewardedAd));
                rewardedAd.getMediationManager().setPrefetch(true);
                // The partner shown last is skipped only when allowPrefetchSkipping permits it for
                // this request; a null partnerToSkip is passed through as is.
                if(LVDOInterstitialAd.allowPrefetchSkipping(adRequest)) {
                    rewardedAd.getMediationManager().setPartnerToSkip(partnerToSkip);
                }
                rewardedAd.getMediationManager().loadAd(adRequest, prefetchListener);
            }
        });
    }



    /**
     * Checks run in this order: already shown gives AD_ALREADY_SHOWN; then the parameters are
     * saved; then an expired ad is handed to handleExpiredAd and reported as AD_EXPIRED; then a
     * required but empty secret key throws. An empty winning-partner name skips all of these and
     * reports INTERNAL_ERROR as a shown error.
     */
    public void show(String secretKey, String userId, String rewardName, String rewardAmount)
            throws IllegalArgumentException {
        if (shown) {
            if(listener != null) {
                listener.onRewardedVideoFailed(ad, LVDOConstants.LVDOErrorCode.AD_ALREADY_SHOWN);
            }
            return;
        }

        //// save params ahead of back end server 2 server call
        this.userId = userId;
        this.secretKey = secretKey;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        if (!TextUtils.isEmpty(getWinningPartnerName())) {
            if (isExpired()) {
                mediationManager.handleExpiredAd();
                if(listener != null) {
                    listener.onRewardedVideoFailed(ad, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
                }
                return;
            }
            if (mediationManager.requiresSecretKey && TextUtils.isEmpty(secretKey))
                throw new IllegalArgumentException("Please enter valid secret key for getting server-to-server callback.");

            // Recorded before showing, so the prefetch started after dismissal can skip this
            // partner.
            setCachedPartner(getWinningPartnerName());
            try {
                // shown is set before show() is called, so if show() throws the ad stays marked as
                // shown and the call falls through to the INTERNAL_ERROR report.
                shown = true;
                mediationManager.show();
                return;
            } catch (Exception e) {
                ChocolateLogger.e("InternalRewardedAd", "showRewardAd() failed", e);
            }
        }

        ChocolateLogger.e("InternalRewardedAd", "Could not show rewarded ad.  winning partner -> " + getWinningPartnerName());
        if(listener != null) {
            listener.onRewardedVideoShownError(ad, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR); // show exception
        }

    }

    /**
     * Order is userId, rewardName, rewardAmount, secretKey, and secretKey gets no default.
     * Example: show("k", "", "", "") yields [ADIDENTIFIER, "coin", "1", "k"].
     */
    public List<String> getRewardParams() {
        List<String> params = new ArrayList<>(4);
        params.add(TextUtils.isEmpty(userId) ? LVDOConstants.ADIDENTIFIER : userId);
        params.add(TextUtils.isEmpty(rewardName) ? "coin" : rewardName);
        params.add(TextUtils.isEmpty(rewardAmount) ? "1" : rewardAmount);
        params.add(secretKey);
        return params;
    }

    public void setMediationManager(MediationManager mediationManager) {
        this.mediationManager = mediationManager;
    }

    public static void setCachedPartner(String cachedPartner) {
        InternalRewardedAd.cachedPartner = cachedPartner;
    }

    public static String getCachedPartner() {
        return cachedPartner;
    }

    public static void clearCachedPartner() {
        cachedPartner = null;
    }

    /**
     * Replaces the shared cached ad without checking it; passing null empties the cache.
     */
    public static void setCachedAd(LVDORewardedAd ad) {
        cachedAd = ad;
    }

    public static LVDORewardedAd getCachedAd() {
        return cachedAd;
    }

    private LVDORewardedAd getAd() {
        return ad;
    }
}
