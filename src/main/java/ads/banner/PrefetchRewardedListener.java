/*
 * Adapts the Google RewardedVideoAdListener: each of its eight callbacks is a no-op here, so a
 * subclass overrides only the events its prefetch cares about and the others are dropped silently.
 */
package ads.banner;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/** Listener of a Google rewarded prefetch: every callback does nothing unless overridden. */
public abstract class PrefetchRewardedListener implements RewardedVideoAdListener {

    @Override
    public void onRewarded(RewardItem item) {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    /**
     * The int error code from the Google library is discarded unless a subclass overrides this.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }
}
