/*
 * App-facing callbacks for a rewarded video, each naming the LVDORewardedAd. Completion is the
 * reward point, and load and show failures carry an error code.
 */
package com.elmelia.ads.lw;

public interface RewardedAdListener {
    void onRewardedVideoLoaded(LVDORewardedAd ad);

    void onRewardedVideoFailed(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode errorCode);

    void onRewardedVideoShown(LVDORewardedAd ad);

    void onRewardedVideoShownError(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode errorCode);

    void onRewardedVideoCompleted(LVDORewardedAd ad);

    void onRewardedVideoDismissed(LVDORewardedAd ad);
}
