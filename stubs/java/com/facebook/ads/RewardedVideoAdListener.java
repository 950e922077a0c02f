package com.facebook.ads;

/** Stand-in for Facebook Audience Network's rewarded video listener (an ad service; see AdSettings). */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
