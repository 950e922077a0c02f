/*
 * Relays Facebook rewarded video callbacks to the mediation rewarded listener through
 * BaseAdListener helpers, passing the owning mediator. Loads, SDK errors mapped to LVDO codes,
 * impressions (treated as shown), closes and completions are forwarded, while clicks are only
 * logged.
 */
package com.elmelia.ads.lw;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookRewardedListener extends BaseAdListener implements RewardedVideoAdListener
{
    public static final String TAG = "FacebookNativeAd";

    public FacebookRewardedListener(final Mediator iMediator, final Partner iPartner, final MediationRewardVideoListener iMediationRewardVideoListener) {
        super(iMediator, iPartner, iMediationRewardVideoListener);
    }

    /**
     * Clicks are logged but not forwarded to the mediation listener.
     */
    public void onAdClicked(final Ad ad) {
        ElmeliaLogger.d("FacebookNativeAd", "Facebook Rewarded Ad Clicked");
    }

    public void onAdLoaded(final Ad ad) {
        super.onRewardedVideoLoaded(this.mMediator, ad);
    }

    public void onError(final Ad ad, final AdError adError) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Facebook Rewarded Ad Error : ");
        sb.append(adError.getErrorMessage());
        sb.append(" ");
        sb.append(adError.getErrorCode());
        ElmeliaLogger.d("FacebookNativeAd", sb.toString());
        // Code 2000 maps to INVALID_REQUEST, 1000 to NETWORK_ERROR, 1001 and 1002 to NO_FILL, and
        // any other code to INTERNAL_ERROR. For example, 1001 is reported as NO_FILL.
        final int errorCode = adError.getErrorCode();
        if (errorCode != 2000) {
            switch (errorCode) {
                case 1000: {
                    super.onRewardedVideoFailed(this.mMediator, this, LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                    break;
                }
                case 1001:
                case 1002: {
                    super.onRewardedVideoFailed(this.mMediator, this, LVDOConstants.LVDOErrorCode.NO_FILL);
                    break;
                }
                default: {
                    super.onRewardedVideoFailed(this.mMediator, this, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                    break;
                }
            }
        } else {
            super.onRewardedVideoFailed(this.mMediator, this, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
        }
    }

    /** The rewarded video has no "displayed" callback: its impression is when it shows. */
    public void onLoggingImpression(final Ad ad) {
        ElmeliaLogger.d("FacebookNativeAd", "Facebook Rewarded Ad Logging Impression");
        super.onRewardedVideoShown(this.mMediator, ad);
    }

    public void onRewardedVideoClosed() {
        // The SDK's close and completion callbacks carry no Ad, so null is forwarded as the ad.
        super.onRewardedVideoDismissed(this.mMediator, null);
    }

    public void onRewardedVideoCompleted() {
        super.onRewardedVideoCompleted(this.mMediator, null);
    }
}
