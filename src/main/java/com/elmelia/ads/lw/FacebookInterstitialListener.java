/*
 * Adapts the Facebook SDK's interstitial callbacks to the mediation layer. Each SDK event goes
 * through the inherited BaseAdListener helpers together with the owning mediator, so the mediation
 * listener given at construction sees loads, clicks, shows, dismissals and failures. Failures are
 * first translated from SDK error codes into LVDO error codes.
 */
package com.elmelia.ads.lw;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialListener extends BaseAdListener implements InterstitialAdListener
{
    public static final String TAG = "FacebookNativeAd";

    public FacebookInterstitialListener(final Mediator iMediator, final Partner iPartner, final MediationInterstitialListener iInterstitialAdListener) {
        super(iMediator, iPartner, iInterstitialAdListener);
    }

    @Override
    public void onAdClicked(final Ad ad) {
        this.onInterstitialClicked(this.mMediator, ad);
    }

    public void onAdLoaded(final Ad ad) {
        this.onInterstitialLoaded(this.mMediator, ad);
    }

    /**
     * Error code 2000 becomes INVALID_REQUEST, 1000 becomes NETWORK_ERROR, 1001 and 1002 become
     * NO_FILL, and every other code becomes INTERNAL_ERROR. For example, code 1002 falls through
     * the shared case to NO_FILL. This listener is passed as the second argument.
     */
    public void onError(final Ad ad, final AdError adError) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Facebook Interstitial Ad Error : ");
        sb.append(adError.getErrorMessage());
        sb.append(" ");
        sb.append(adError.getErrorCode());
        final String message = sb.toString();
        final int errorCode = adError.getErrorCode();
        if (errorCode != 2000) {
            switch (errorCode) {
                case 1000: {
                    this.onInterstitialFailed(this.mMediator, this, LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                    break;
                }
                case 1001:
                case 1002: {
                    this.onInterstitialFailed(this.mMediator, this, LVDOConstants.LVDOErrorCode.NO_FILL);
                    break;
                }
                default: {
                    this.onInterstitialFailed(this.mMediator, this, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                    break;
                }
            }
        } else {
            this.onInterstitialFailed(this.mMediator, this, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
        }
    }

    public void onInterstitialDismissed(final Ad ad) {
        this.onInterstitialDismissed(this.mMediator, ad);
    }

    public void onInterstitialDisplayed(final Ad ad) {
        this.onInterstitialShown(this.mMediator, ad);
    }

    /**
     * Impressions are not forwarded; the shown event comes from onInterstitialDisplayed instead.
     */
    public void onLoggingImpression(final Ad ad) {
    }
}
