/*
 * Public banner facade whose instance methods each delegate to one InternalBannerAd created in the
 * constructor. Its static methods reach shared state instead: the view cache in
 * LVDOBannerPartnerHelper and the pending-request count in InternalBannerAd.
 */
package com.elmelia.ads.lw;

import ads.banner.InternalBannerAd;

import android.content.Context;

public class LVDOBannerAd
{
    public final InternalBannerAd internalBannerAd;

    public LVDOBannerAd(final Context context, final LVDOAdSize lvdoAdSize, final LVDOBannerAdListener lvdoBannerAdListener) {
        this.internalBannerAd = new InternalBannerAd(context, lvdoAdSize, lvdoBannerAdListener);
    }

    @Deprecated
    public static void clearPrefetchCache() {
        // Empties the static view cache, which affects every banner instance, not only this one.
        LVDOBannerPartnerHelper.clear();
    }

    public static void decrementConcurrentRequestCount() {
        InternalBannerAd.decrementPending();
    }

    @Deprecated
    public static int getNumPrefetchedAds() {
        // Returns the number of cached views across all banners.
        return LVDOBannerPartnerHelper.getNumPartners();
    }

    public void destroyView() {
        this.internalBannerAd.destroyView();
    }

    public String getWinningAuctionId() {
        return this.internalBannerAd.getAuctionId();
    }

    public String getWinningPartnerName() {
        return this.internalBannerAd.getPartnerName();
    }

    /**
     * A banner counts as ready as soon as the internal ad holds a partner.
     */
    public boolean isReady() {
        return this.internalBannerAd.hasPartner();
    }

    public void loadAd(final LVDOAdRequest lvdoAdRequest) {
        this.internalBannerAd.loadAd(lvdoAdRequest);
    }

    public void onPause() {
        this.internalBannerAd.pauseMediation();
    }

    public void onResume() {
        this.internalBannerAd.resumeMediation();
    }

    public void setPrefetch(final boolean preload) {
        this.internalBannerAd.setPreload(preload);
    }
}
