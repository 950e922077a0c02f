package com.elmelia.ads.lw;

import android.content.Context;

import ads.banner.InternalRewardedAd;
import ads.banner.MediationManager;

/**
 * A rewarded video: loadAd runs an auction, showRewardAd shows the winner, and the listener hears
 * when the video completes (the reward) and when it is dismissed.
 */
public class LVDORewardedAd {

    public final InternalRewardedAd internalRewardedAd;

    public LVDORewardedAd(Context context, RewardedAdListener listener) {
        internalRewardedAd = new InternalRewardedAd(context, listener, this);
    }

    public void loadAd(LVDOAdRequest adRequest) {
        internalRewardedAd.load(adRequest);
    }

    public void showRewardAd(String secretKey, String userId, String rewardName, String rewardAmount) {
        internalRewardedAd.show(secretKey, userId, rewardName, rewardAmount);
    }

    public boolean isReady() {
        return internalRewardedAd.isReady();
    }

    public String getWinningPartnerName() {
        return internalRewardedAd.getWinningPartnerName();
    }

    public MediationManager getMediationManager() {
        return internalRewardedAd.getMediationManager();
    }

    public void setMediationManager(MediationManager mediationManager) {
        internalRewardedAd.setMediationManager(mediationManager);
    }

    public long getAdExpiry() {
        return internalRewardedAd.getExpiryTime();
    }

    /** A loaded ad stays valid for 60 minutes. */
    public void setAdExpiry() {
        internalRewardedAd.scheduleExpiry();
    }

    public void onPause() {
        internalRewardedAd.pause();
    }

    public void onResume() {
        internalRewardedAd.resume();
    }

    public void destroyView() {
        internalRewardedAd.clearMediation();
    }
}
