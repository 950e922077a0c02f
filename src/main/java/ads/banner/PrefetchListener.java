/*
 * Lets a caller follow a rewarded prefetch by subclassing and overriding only the callbacks it
 * needs, because every method here has an empty body. onPrefetchFinished is an extra hook that
 * RewardedAdListener does not declare.
 */
package ads.banner;

import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDORewardedAd;
import com.elmelia.ads.lw.RewardedAdListener;

/** Listener of a rewarded prefetch: every callback does nothing unless overridden. */
public abstract class PrefetchListener implements RewardedAdListener {

    /**
     * RewardedAdListener does not declare this method, so a subclass overrides it to learn that
     * the prefetch is over.
     */
    public void onPrefetchFinished() {
    }

    @Override
    public void onRewardedVideoLoaded(LVDORewardedAd ad) {
    }

    @Override
    public void onRewardedVideoFailed(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode errorCode) {
    }

    @Override
    public void onRewardedVideoShown(LVDORewardedAd ad) {
    }

    @Override
    public void onRewardedVideoShownError(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted(LVDORewardedAd ad) {
    }

    @Override
    public void onRewardedVideoDismissed(LVDORewardedAd ad) {
    }
}
