/*
 * Relays AdColony interstitial callbacks to the mediation layer, picking the interstitial or
 * rewarded-video event from the rewarded flag that the chosen constructor fixes. The inner
 * Listener reads the outer mMediator and rewarded and calls the inherited BaseAdListener
 * reporters. On fill, the ad is stored on the AdColonyMediator before the loaded event goes out. A
 * successful reward can also close the ad when the mediator auto-closes.
 */
package ads.banner;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.elmelia.ads.lw.AdColonyMediator;
import com.elmelia.ads.lw.BaseAdListener;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.MediationInterstitialListener;
import com.elmelia.ads.lw.MediationRewardVideoListener;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

/**
 * Forwards AdColony's callbacks for one interstitial or rewarded request to the mediation
 * listener; AdColony takes the request listener and the reward listener as one object, listener.
 */
public class AdColonyAdListener extends BaseAdListener {

    public final boolean rewarded;
    /**
     * Each outer instance owns one Listener, and every callback on it goes back through this
     * object's state.
     */
    public final Listener listener = new Listener();

    public AdColonyAdListener(Mediator mediator, Partner partner, MediationInterstitialListener interstitialListener) {
        super(mediator, partner, interstitialListener);
        rewarded = false;
    }

    public AdColonyAdListener(Mediator mediator, Partner partner, MediationRewardVideoListener rewardVideoListener) {
        super(mediator, partner, rewardVideoListener);
        rewarded = true;
    }

    public class Listener extends AdColonyInterstitialListener implements AdColonyRewardListener {

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            ((AdColonyMediator) mMediator).setInterstitialAdInstance(ad, rewarded);
            // This runs after the mediator has been given the ad, so the loaded event is reported
            // only once the mediator holds it.
            if (rewarded) {
                onRewardedVideoLoaded(mMediator, ad);
            } else {
                onInterstitialLoaded(mMediator, ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            if (rewarded) {
                // A no-fill carries no ad object, so null stands in for the ad.
                onRewardedVideoFailed(mMediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
            } else {
                onInterstitialFailed(mMediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            if (rewarded) {
                onRewardedVideoShown(mMediator, ad);
            } else {
                onInterstitialShown(mMediator, ad);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            // Clicks are reported only for interstitials, so a click on a rewarded ad is dropped.
            if (!rewarded) {
                onInterstitialClicked(mMediator, ad);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            if (rewarded) {
                onRewardedVideoDismissed(mMediator, ad);
            } else {
                onInterstitialDismissed(mMediator, ad);
            }
        }

        @Override
        public void onReward(AdColonyReward reward) {
            // Both conditions must hold: a reward with success() false, or any reward on an
            // interstitial request, reports nothing.
            if (rewarded && reward.success()) {
                onRewardedVideoCompleted(mMediator, reward);
                // With auto-close on, the ad is dismissed right after completion has been
                // reported.
                if (mMediator.isAutoClose()) {
                    ((AdColonyMediator) mMediator).dismissRewardedAd();
                }
            }
        }
    }
}
