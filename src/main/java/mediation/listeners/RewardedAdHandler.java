/*
 * Acts as every AppLovin listener of one rewarded ad. It forwards load, failure, display, hide and
 * decline as rewarded-video events, and keeps the ad stored on the AppLovinMediator in step: set
 * on load, cleared on hide. The reward rests only on playback; the server-side reward callbacks
 * and clicks do nothing.
 */
package mediation.listeners;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.elmelia.ads.lw.AppLovinMediator;
import com.elmelia.ads.lw.BaseAdListener;
import com.elmelia.ads.lw.MediationRewardVideoListener;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

import java.util.Map;

/**
 * Forwards an AppLovin rewarded video's callbacks to the mediation listener: a video watched to
 * the end completes the reward (and closes the ad when auto-close is on); hiding it dismisses.
 */
public class RewardedAdHandler extends BaseAdListener implements AppLovinAdLoadListener, AppLovinAdRewardListener,
        AppLovinAdVideoPlaybackListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

    public RewardedAdHandler(Mediator mediator, Partner partner, MediationRewardVideoListener listener) {
        super(mediator, partner, listener);
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        ((AppLovinMediator) mMediator).setRewardedAd(ad);
        onRewardedVideoLoaded(mMediator, ad);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        onRewardedVideoFailed(mMediator, null, AppLovinErrors.toErrorCode(errorCode));
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        onRewardedVideoShown(mMediator, ad);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        // The stored ad is cleared and destroyed before the dismissed event, so the mediator no
        // longer holds the finished ad when the listener hears of the dismissal.
        AppLovinMediator mediator = (AppLovinMediator) mMediator;
        mediator.setRewardedAd(null);
        mediator.destroyRewardedAd();
        onRewardedVideoDismissed(mMediator, ad);
    }

    @Override
    public void adClicked(AppLovinAd ad) {
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        // percentViewed is ignored, so a partly watched video gets no completion however far it
        // got. Only a fully watched one completes, and it is closed right away when auto-close is
        // on.
        if (fullyWatched) {
            onRewardedVideoCompleted(mMediator, ad);
            if (mMediator.isAutoClose()) {
                ((AppLovinMediator) mMediator).dismissRewardedAd();
            }
        }
    }

    @Override
    public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
    }

    @Override
    public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
    }

    @Override
    public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int errorCode) {
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd ad) {
        // Declining to watch is reported as a show error, not as a dismissal.
        onRewardedVideoShownError(mMediator, ad);
    }
}
