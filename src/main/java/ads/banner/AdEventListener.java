package ads.banner;

import com.elmelia.ads.lw.BaseAdListener;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.MediationInterstitialListener;
import com.elmelia.ads.lw.MediationRewardVideoListener;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

/**
 * Events of a house (VAST) full-screen ad. On the mediator side it reports to the mediation
 * listener it was built with; the no-argument form, used inside ChocolateAdActivity, reports to
 * nobody and is overridden. A player's "shown" falls through to onAdLoaded and its "completed" to
 * onAdClosed, which is what the ad activity listens for.
 */
public class AdEventListener extends BaseAdListener {

    public AdEventListener() {
        super(null, null, (MediationInterstitialListener) null);
    }

    public AdEventListener(Mediator mediator, Partner partner, MediationRewardVideoListener listener) {
        super(mediator, partner, listener);
    }

    public AdEventListener(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        super(mediator, partner, listener);
    }

    public void onAdLoaded(InterstitialController controller) {
        if (mMediationRewardVideoListener != null) {
            onRewardedVideoLoaded(mMediator, controller);
        } else if (mMediationInterstitialListener != null) {
            onInterstitialLoaded(mMediator, controller);
        }
    }

    /** The ad activity reported the ad on screen. */
    public void onAdStarted(InterstitialController controller) {
        if (mMediationRewardVideoListener != null) {
            onRewardedVideoShown(mMediator, controller);
        } else if (mMediationInterstitialListener != null) {
            onInterstitialShown(mMediator, controller);
        }
    }

    public void onAdShown(InterstitialController controller) {
        onAdLoaded(controller);
    }

    public void onAdCompleted(InterstitialController controller) {
        onAdClosed(controller);
    }

    public void onAdFailed(InterstitialController controller, LVDOConstants.LVDOErrorCode errorCode) {
        if (mMediationRewardVideoListener != null) {
            onRewardedVideoFailed(mMediator, controller, errorCode);
        } else if (mMediationInterstitialListener != null) {
            onInterstitialFailed(mMediator, controller, errorCode);
        }
    }

    public void onAdClicked(InterstitialController controller) {
        if (mMediationInterstitialListener != null) {
            onInterstitialClicked(mMediator, controller);
        }
    }

    /** A rewarded ad can only be closed once played through, so its close also completes it. */
    public void onAdClosed(InterstitialController controller) {
        if (mMediationRewardVideoListener != null) {
            onRewardedVideoCompleted(mMediator, controller);
            onRewardedVideoDismissed(mMediator, controller);
        } else if (mMediationInterstitialListener != null) {
            onInterstitialDismissed(mMediator, controller);
        }
    }
}
