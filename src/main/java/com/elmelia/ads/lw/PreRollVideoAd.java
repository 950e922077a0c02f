/*
 * Wraps a preroll video ad in a RelativeLayout: the constructor builds an InternalPreRollVideoAd
 * bound to this layout, and every instance method forwards to it, while the static prefetch
 * forwards without needing a view.
 */
package com.elmelia.ads.lw;

import ads.banner.InternalPreRollVideoAd;
import ads.banner.MediationManager;

import android.content.Context;
import android.widget.RelativeLayout;

@SuppressWarnings("unused")
public class PreRollVideoAd extends RelativeLayout {
    public static final String TAG = "PreRollVideoAd";

    public InternalPreRollVideoAd internalPreRollVideoAd;

    public PreRollVideoAd(Context ctx) {
        super(ctx);
        // Passing this lets the internal object use this layout; it is created in the constructor,
        // so every forwarding call has a target.
        internalPreRollVideoAd = new InternalPreRollVideoAd(ctx, this);
    }

    public boolean isReady() {
        return internalPreRollVideoAd.isReady();
    }

    public void loadAd(LVDOAdRequest adRequest, LVDOAdSize adSize, PrerollAdListener adListener) {
        internalPreRollVideoAd.loadAd(adRequest, adSize, adListener);
    }

    public void showAd() {
        internalPreRollVideoAd.showAd();
    }

    public long getAdExpiry() {
        return internalPreRollVideoAd.getAdExpiry();
    }

    public Mediator getWinningMediator() {
        return internalPreRollVideoAd.getWinningMediator();
    }

    public String getWinningPartnerName() {
        return internalPreRollVideoAd.getWinningPartnerName();
    }

    public void setAdExpiry() {
        internalPreRollVideoAd.setAdExpiry();
    }

    public void destroyView() {
        internalPreRollVideoAd.destroyView();
    }

    public void setMediationManager(MediationManager mediationManager) {
        internalPreRollVideoAd.setMediationManager(mediationManager);
    }

    public MediationManager getMediationManager() {
        return internalPreRollVideoAd.getMediationManager();
    }

    /**
     * This class does not call these itself; the host must forward its own pause and resume.
     */
    public void onPause() {
        internalPreRollVideoAd.onPause();
    }

    public void onResume() {
        internalPreRollVideoAd.onResume();
    }

    /**
     * Prefetches preroll video ads.
     *
     * @param context the context used for the request
     * @param lvdoAdRequest the ad request
     * @param adSize the requested ad size
     */
    public static void prefetch(Context context, LVDOAdRequest lvdoAdRequest, LVDOAdSize adSize) {
        // Static, so prefetching needs no PreRollVideoAd instance.
        InternalPreRollVideoAd.prefetch(context, lvdoAdRequest, adSize);
    }

}
