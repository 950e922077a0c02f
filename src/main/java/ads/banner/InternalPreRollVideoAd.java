/*
 * Drives one preroll slot. loadAd either takes a prefetched mediation result or starts a new
 * MediationManager preroll auction, and showAd asks the winning mediator to play inside the
 * PreRollVideoAd. ForwardingListener passes mediator events on to the publisher's listener with
 * the slot's PreRollVideoAd in place of a View. A loaded ad stays ready for 60 minutes. The static
 * prefetched field is the one piece of state shared across slots: prefetch fills it, and the next
 * loadAd that finds a winner in it takes it and clears it.
 */
package ads.banner;

import android.content.Context;
import android.view.View;

import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.PreRollVideoAd;
import com.elmelia.ads.lw.PrerollAdListener;

import java.util.concurrent.TimeUnit;

/**
 * One preroll slot: runs the mediation for a PreRollVideoAd and shows the winner inside it.
 */
public class InternalPreRollVideoAd {

    /**
     * Holds a finished prefetch. Being static, a single pending prefetch is shared by every slot
     * in the process.
     */
    public static MediationManager prefetched;

    public final Context context;
    public final PreRollVideoAd preRollVideoAd;
    public MediationManager mediationManager;
    public PrerollAdListener listener;
    /**
     * Epoch milliseconds after which isReady reports false. A value of 0 means no expiry was set,
     * and isReady treats that as never expiring.
     */
    public long expiryTime;

    public InternalPreRollVideoAd(Context context, PreRollVideoAd preRollVideoAd) {
        Chocolate.captureContext(context);
        this.context = context;
        this.preRollVideoAd = preRollVideoAd;
    }

    public boolean isReady() {
        // Ready needs both a winner and an unexpired ad. For example, an ad loaded at t stays
        // ready through t + 3,600,000 ms inclusive.
        return mediationManager != null && mediationManager.winningPartner != null
                && (expiryTime == 0 || System.currentTimeMillis() <= expiryTime);
    }

    public void loadAd(LVDOAdRequest request, LVDOAdSize size, final PrerollAdListener adListener) {
        this.listener = adListener;
        // The listener was stored first, so a later showAd on this slot can still report its error
        // to the publisher.
        if (!SdkManager.getInstance().isInitialized()) {
            adListener.onPrerollAdFailed(preRollVideoAd, LVDOConstants.LVDOErrorCode.SDK_NOT_INITIALIZED);
            return;
        }
        // A prefetched manager is reused only when its auction chose a winner. It is given the new
        // listener, and the static field is cleared so a second loadAd cannot take the same ad.
        // The load is then reported synchronously, on the caller's thread.
        if (prefetched != null && prefetched.winningPartner != null) {
            mediationManager = prefetched;
            mediationManager.prerollListener = adListener;
            prefetched = null;
            setAdExpiry();
            adListener.onPrerollAdLoaded(preRollVideoAd);
            return;
        }
        // The rewarded ad is null because this manager only runs the preroll path.
        mediationManager = new MediationManager(context, null);
        mediationManager.loadPreroll(request, size, new ForwardingListener() {
            @Override
            public void onPrerollAdLoaded(View view) {
                // The 60-minute window starts when the auction reports its winner, and only then
                // does the load reach the publisher's listener.
                setAdExpiry();
                super.onPrerollAdLoaded(view);
            }
        });
    }

    public void showAd() {
        if (isReady()) {
            mediationManager.winningPartner.showPreRollAd(preRollVideoAd);
        } else if (listener != null) {
            listener.onPrerollAdShownError(preRollVideoAd);
        }
    }

    public long getAdExpiry() {
        return expiryTime;
    }

    public void setAdExpiry() {
        // For example, now + 3,600,000 ms.
        expiryTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60L);
    }

    public Mediator getWinningMediator() {
        return mediationManager == null ? null : mediationManager.winningPartner;
    }

    public String getWinningPartnerName() {
        return mediationManager == null ? null : mediationManager.getWinningPartnerName();
    }

    public void destroyView() {
        if (mediationManager != null) {
            // clear() releases the mediators and drops the manager's listeners, so no further
            // events reach this slot.
            mediationManager.clear();
            mediationManager = null;
        }
        preRollVideoAd.removeAllViews();
    }

    public void setMediationManager(MediationManager mediationManager) {
        this.mediationManager = mediationManager;
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    public void onPause() {
        if (mediationManager != null) {
            mediationManager.pause();
        }
    }

    public void onResume() {
        if (mediationManager != null) {
            mediationManager.resume();
        }
    }

    /** Loads a preroll ahead of time; the next loadAd takes it instead of starting an auction. */
    public static void prefetch(Context context, LVDOAdRequest request, LVDOAdSize size) {
        // This throwaway slot has no PreRollVideoAd and exists so the inner ForwardingListener can
        // be created. Its listener stays null, so only the override below has any effect.
        final InternalPreRollVideoAd slot = new InternalPreRollVideoAd(context, null);
        final MediationManager manager = new MediationManager(context, null);
        manager.setPrefetch(true);
        manager.loadPreroll(request, size, slot.new ForwardingListener() {
            @Override
            public void onPrerollAdLoaded(View view) {
                // The manager is published only on a load. A failed prefetch leaves prefetched
                // unchanged, and a later prefetch that loads replaces an earlier one.
                prefetched = manager;
            }
        });
    }

    /** Passes each event to the slot's listener, once there is one. */
    private class ForwardingListener implements PrerollAdListener {
        @Override
        public void onPrerollAdLoaded(View view) {
            // Every callback checks the outer listener because it is null on a prefetch slot until
            // loadAd sets it.
            if (listener != null) {
                listener.onPrerollAdLoaded(preRollVideoAd);
            }
        }

        @Override
        public void onPrerollAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
            if (listener != null) {
                listener.onPrerollAdFailed(preRollVideoAd, errorCode);
            }
        }

        @Override
        public void onPrerollAdShown(View view) {
            if (listener != null) {
                listener.onPrerollAdShown(preRollVideoAd);
            }
        }

        @Override
        public void onPrerollAdShownError(View view) {
            if (listener != null) {
                listener.onPrerollAdShownError(preRollVideoAd);
            }
        }

        @Override
        public void onPrerollAdClicked(View view) {
            if (listener != null) {
                listener.onPrerollAdClicked(preRollVideoAd);
            }
        }

        @Override
        public void onPrerollAdCompleted(View view) {
            if (listener != null) {
                listener.onPrerollAdCompleted(preRollVideoAd);
            }
        }
    }
}
