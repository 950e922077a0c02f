/*
 * Wraps one mediated banner ad: it creates an AdMediationManager to load a banner, and it limits
 * concurrent loads with a counter shared by all instances. The constructor wraps the caller's
 * listener so that load and fail callbacks lower that counter, while loadMediation raises it
 * before each load starts. When this object is registered on the winning partner's ad view, scroll
 * and layout callbacks measure how much of that view shows inside its parent. They report the
 * first view above half shown as an impression, and they resume or pause the partner banner.
 * destroyView removes those listeners and drops the manager on the UI thread.
 */
package ads.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOBannerAdListener;
import com.elmelia.ads.lw.LVDOBannerPartnerHelper;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Mediator;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens to attach, layout and scroll events of the winner's ad view, and feeds the last two into
 * trackViewability.
 */
public class InternalBannerAd implements View.OnAttachStateChangeListener,
        View.OnLayoutChangeListener,
        ViewTreeObserver.OnScrollChangedListener {
    private static final String TAG = "InternalBannerAd";
    public Activity activity;
    public LVDOAdSize adSize;
    public LVDOBannerAdListener listener;
    /**
     * resumed and paused both start false, so the first visible check resumes the banner and the
     * first detached check pauses it.
     */
    public boolean resumed;
    public boolean attachedToWindow;
    public boolean paused;
    public boolean impressionTracked;
    /**
     * Static, so the count covers every banner in the process; loadMediation refuses new loads
     * once it reaches 3.
     */
    public static AtomicInteger pendingRequests = new AtomicInteger(0);

    public InternalBannerAd(Context context, LVDOAdSize size, LVDOBannerAdListener listener) {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.adSize = size;
        Chocolate.captureContext(context);

        // With a null listener the field stays null, and every later loadMediation call logs an
        // error and returns without loading.
        if (listener != null) {
            this.listener = new BannerListenerWrapper(listener);
        }
    }

    /**
     * Only a true value is forwarded to the manager, as setPrefetch(true), when a load starts.
     */
    public boolean preload;

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void loadMediation(LVDOAdRequest request) {

        if (listener == null) {
            ChocolateLogger.e(TAG, "loadAdMediation.  cannot do mediation w/out setting listener");
            return;
        }

        // Example: with 3 loads outstanding, get() is 3, so the call fails with
        // TOO_MANY_MEDIATION_REQUESTS before incrementing. The wrapper skips its decrement for
        // that code, which keeps the count balanced.
        if (pendingRequests.get() >= 3) {
            ChocolateLogger
                    .e(TAG, "loadAdMediation. Too many concurrent inview mediation requests.");
            listener.onBannerAdFailed(null, LVDOConstants.LVDOErrorCode.TOO_MANY_MEDIATION_REQUESTS);
            return;
        }
        incrementPending();

        // Each load builds a fresh manager and overwrites the field, so winner, auction ID and
        // partner name all refer to the latest load.
        adMediationManager = new AdMediationManager(activity, this);
        if (preload) adMediationManager.setPrefetch(true);
        adMediationManager.loadBanner(activity, request, listener);

    }

    /**
     * Sets the mediation manager of the given banner and returns it.
     */
    public static AdMediationManager setMediationManager(InternalBannerAd bannerAd,
            AdMediationManager mediationManager) {
        bannerAd.adMediationManager = mediationManager;
        return mediationManager;
    }

    /**
     * Same as loadMediation, so the listener check, the concurrency cap and the preload flag all
     * apply.
     */
    public void loadAd(LVDOAdRequest request) {

        loadMediation(request);
    }

    /**
     * Gets the auction ID if we have a winner.
     */
    public String getAuctionId() {
        if (adMediationManager != null && adMediationManager.winner != null)
            return adMediationManager.winner.getAuctionId();
        return null;
    }

    /**
     * Have we won the auction and have a partner set?
     */
    public boolean hasPartner() {
        // False before any load or after destroyView, because getPartnerName returns "" when there
        // is no manager.
        return !TextUtils.isEmpty(getPartnerName());
    }

    /**
     * Unhooks this object from the winner's ad view; does nothing without a manager, winner or
     * view, and any exception is logged, not thrown.
     */
    public final void removeBannerViewListeners() {
        if (adMediationManager != null && adMediationManager.winner != null) {
            if (adMediationManager.winner.getAdView() != null) {
                try {
                    View view = adMediationManager.winner.getAdView();
                    view.getViewTreeObserver().removeOnScrollChangedListener(this);
                    view.removeOnLayoutChangeListener(this);
                    view.removeOnAttachStateChangeListener(this);
                    ChocolateLogger
                            .d(TAG, "removeBannerViewListeners() Removed listeners");
                } catch (Exception e) {
                    ChocolateLogger
                            .e(TAG, "removeBannerViewListeners() Couldn't remove listeners", e);
                }
            }
        }
    }

    /**
     * Calls the winner's onPause, which is a separate method from the pause() used by
     * pauseNativeBanner.
     */
    public void pauseMediation() {
        if (adMediationManager != null && adMediationManager.winner != null) {
            adMediationManager.winner.onPause();
        }
    }

    public void resumeMediation() {
        if (adMediationManager != null && adMediationManager.winner != null) {
            adMediationManager.winner.onResume();
        }
    }

    /**
     * Gets the winner's name, or empty string if we don't have a winner.  (Synonymous
     * with partner name.)
     */
    public String getPartnerName() {
        return adMediationManager != null ? adMediationManager.getWinnerName() : "";
    }

    /**
     * Removes the view listeners and releases the mediation manager on the UI thread.
     */
    public void destroyView() {
        // The order matters: both listener removals look up the view through the manager, so
        // clearing the manager first would leave the listeners attached.
        LVDOAdUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getMediationManager(InternalBannerAd.this) != null) {
                        getMediationManager(InternalBannerAd.this).removeBannerViewListeners();
                    }
                } catch (Exception e) {
                    ChocolateLogger
                            .e(TAG, "destroyView() mediationManager.removeBannerViewListeners() failed",
                                    e);
                }
                removeViewListenersOf(InternalBannerAd.this);

                setMediationManager(InternalBannerAd.this, null);

            }
        });
    }

    public static AdMediationManager getMediationManager(
            InternalBannerAd bannerAd) {

        return bannerAd.adMediationManager;
    }


    public static void removeViewListenersOf(
            InternalBannerAd bannerAd) {

        bannerAd.removeBannerViewListeners();

    }

    public AdMediationManager adMediationManager;

    /**
     * Logs each event with the current partner and auction ID, forwards it to the caller's
     * listener, and keeps pendingRequests in step.
     */
    public class BannerListenerWrapper implements LVDOBannerAdListener {

        public LVDOBannerAdListener delegate;

        public BannerListenerWrapper(LVDOBannerAdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onBannerAdClicked(View view) {

            ChocolateLogger
                    .d(TAG, "clicked: " + getPartnerName() + " auction id: " + getAuctionId());
            delegate.onBannerAdClicked(view);
        }

        @Override
        public void onBannerAdClosed(View view) {

            ChocolateLogger
                    .d(TAG, "closed: " + getPartnerName() + " auction id: " + getAuctionId());
            delegate.onBannerAdClosed(view);
        }

        @Override
        public void onBannerAdFailed(View view, LVDOConstants.LVDOErrorCode lvdoErrorCode) {

            ChocolateLogger.d(TAG, "failed to load: " + lvdoErrorCode.toString());
            delegate.onBannerAdFailed(view, lvdoErrorCode);
            // TOO_MANY_MEDIATION_REQUESTS is raised before incrementPending, so decrementing here
            // would undercount the other loads still outstanding.
            if (lvdoErrorCode != LVDOConstants.LVDOErrorCode.TOO_MANY_MEDIATION_REQUESTS) {
                decrementPending();
            }

        }

        @Override
        public void onBannerAdLoaded(View view) {

            ChocolateLogger
                    .d(TAG, "loaded: " + getPartnerName() + " auction id: " + getAuctionId());
            // Decremented before the caller is told, so a new load started inside onBannerAdLoaded
            // already sees the freed slot.
            decrementPending();
            delegate.onBannerAdLoaded(view);
        }

    }

    public static void decrementPending() {
        // Keeps the count from going negative: a decrement from 0 gives -1 and is reset to 0.
        if (pendingRequests.decrementAndGet() < 0) {
            pendingRequests.set(0);
        }
    }

    public static void incrementPending() {
        pendingRequests.incrementAndGet();
    }

    public LVDOAdSize getAdSize() {
        return adSize;
    }

    public final void pauseNativeBanner() {

        // Without a manager or winner, the NullPointerException is caught and logged, and paused
        // and resumed keep their old values.
        try {
            adMediationManager.winner.pause();
            this.paused = true;
            this.resumed = false;
            ChocolateLogger
                    .d(TAG, "native banner pause.  partner: " + getPartnerName());

        } catch (Exception e) {
            ChocolateLogger.e(TAG, "native banner pause failed", e);
        }

    }

    public final void resumeNativeBanner() {

        try {
            adMediationManager.winner.resume();
            this.paused = false;
            this.resumed = true;
            ChocolateLogger
                    .d(TAG, "native banner resume.  partner: " + getPartnerName());

        } catch (Exception e) {
            ChocolateLogger.e(TAG, "native banner resume failed", e);
        }
    }

    public final void trackViewability(String detectionSrc) {

        // Without a winner view or a parent to measure against, nothing is tracked and the pause
        // state stays as it is.
        if (adMediationManager == null || adMediationManager.winner == null || adMediationManager.winner.getAdView() == null) {
            return;
        }
        View bannerView = adMediationManager.winner.getAdView();
        View parent = (View) bannerView.getParent();
        if (parent == null) {
            return;
        }
        int inViewPercentage = LVDOAdUtil.getViewDisplayPercentage(bannerView, parent);

        // impressionTracked is only ever set to true in this class, so each instance reports
        // viewability at most once.
        if (!impressionTracked && attachedToWindow && inViewPercentage > 50) {
            impressionTracked = true;
            adMediationManager.onViewabilityChanged(inViewPercentage, detectionSrc);
        }
        // Example: attached and 80% shown resumes a banner that is not resumed; attached and 30%
        // shown matches neither branch and keeps its state; detached pauses it.
        if (attachedToWindow && inViewPercentage > 50) {
            if (!resumed) {
                resumeNativeBanner();
            }
        } else if (!attachedToWindow) {
            if (!paused) {
                pauseNativeBanner();
            }
        }


    }

    @Override
    public void onScrollChanged() {
        trackViewability("onScrollChanged");

    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Both attach and detach remove the partner's entry from LVDOBannerPartnerHelper by
        // partner name; they need a manager and winner, or they throw NullPointerException.
        attachedToWindow = true;

        View view = LVDOBannerPartnerHelper
                .remove(adMediationManager.winner.mPartner.getPartnerName());
        ChocolateLogger.d(TAG, "BannerCache. onViewAttachedToWindow: " +
                adMediationManager.winner.mPartner.getPartnerName() + " cache item removed: " +
                view);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        attachedToWindow = false;

        View view = LVDOBannerPartnerHelper
                .remove(adMediationManager.winner.mPartner.getPartnerName());
        ChocolateLogger.d(TAG, "BannerCache. onViewDetachedFromWindow: " +
                adMediationManager.winner.mPartner.getPartnerName() + " cache item removed: " +
                view);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Layout changes can move or resize the banner, so viewability is measured again here.
        trackViewability("onLayoutChange");
    }
}
