/*
 * Registered with the AppLovin SDK as an interstitial's load, display, click and video listener.
 * It turns each AppLovin callback into the matching interstitial event on the listener given to
 * BaseAdListener.
 */
package mediation.listeners;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.elmelia.ads.lw.AppLovinMediator;
import com.elmelia.ads.lw.BaseAdListener;
import com.elmelia.ads.lw.MediationInterstitialListener;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

/** Forwards an AppLovin interstitial's load, display and click callbacks to the mediation listener. */
public class InterstitialAdHandler extends BaseAdListener implements AppLovinAdLoadListener, AppLovinAdDisplayListener,
        AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {

    public InterstitialAdHandler(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        super(mediator, partner, listener);
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        ((AppLovinMediator) mMediator).setInterstitialAd(ad);
        // The ad is stored on the mediator first, so a listener reacting to the loaded event can
        // already find it there.
        onInterstitialLoaded(mMediator, ad);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // There is no ad on failure, hence null. For example, AppLovin code 204 arrives as
        // NO_FILL, and any unlisted code arrives as INTERNAL_ERROR.
        onInterstitialFailed(mMediator, null, AppLovinErrors.toErrorCode(errorCode));
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        onInterstitialShown(mMediator, ad);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        onInterstitialDismissed(mMediator, ad);
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        onInterstitialClicked(mMediator, ad);
    }

    /**
     * Video start and end are not reported for interstitials; these methods only satisfy the
     * playback interface.
     */
    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
    }
}
