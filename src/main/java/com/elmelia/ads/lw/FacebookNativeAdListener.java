/*
 * Turns Facebook native ad callbacks into banner-style mediation events. On load, it renders the
 * SDK ad into a template view, wraps that view in a full-width layout, and hands the layout to the
 * banner listener. Errors are mapped to LVDO codes and clicks are forwarded, while impressions and
 * media downloads are only logged.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.util.ArrayList;

public class FacebookNativeAdListener extends BaseAdListener implements NativeAdListener
{
    public static final String TAG = "FacebookNativeAd";
    public Activity mActivity;
    /**
     * This is the same object the mediator loads, kept so that onAdLoaded can render it and
     * register its view.
     */
    public NativeAd mNativeAd;

    public FacebookNativeAdListener(final Mediator mediator, final Partner partner, final MediationBannerListener mediationBannerListener, final NativeAd mNativeAd) {
        super(mediator, partner, mediationBannerListener);
        // The mediator's context must be an Activity, or construction throws ClassCastException.
        this.mActivity = (Activity)mediator.mContext;
        this.mNativeAd = mNativeAd;
    }

    public void onAdClicked(final Ad ad) {
        ElmeliaLogger.d("FacebookNativeAd", "Facebook Native Ad Clicked.");
        this.onNativeAdClicked(null);
    }

    public void onAdLoaded(final Ad ad) {
        ElmeliaLogger.d("FacebookNativeAd", "Facebook Native Ad Loaded.");
        final LinearLayout linearLayout = new LinearLayout(this.mActivity);
        // The values -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // The SDK builds the ad view from its fixed 300-height template.
        final View render = NativeAdView.render(this.mActivity, this.mNativeAd, NativeAdView.Type.HEIGHT_300);
        linearLayout.addView(render);
        new ArrayList<View>().add(render);
        // Registering the rendered view lets the SDK track interaction on it.
        this.mNativeAd.registerViewForInteraction(render, null);
        // The wrapper layout is delivered, not the raw rendered view.
        this.onNativeLoaded(linearLayout);
    }

    public void onError(final Ad ad, final AdError adError) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Facebook Native Ad Error : ");
        sb.append(adError.getErrorMessage());
        sb.append(" ");
        sb.append(adError.getErrorCode());
        ElmeliaLogger.d("FacebookNativeAd", sb.toString());
        // The mapping matches the interstitial listener: 2000 becomes INVALID_REQUEST, 1000
        // NETWORK_ERROR, 1001 and 1002 NO_FILL, and anything else INTERNAL_ERROR. Every failure
        // passes a null ad.
        final int errorCode = adError.getErrorCode();
        if (errorCode != 2000) {
            switch (errorCode) {
                case 1000: {
                    this.onNativeAdFailed(null, LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                    break;
                }
                case 1001:
                case 1002: {
                    this.onNativeAdFailed(null, LVDOConstants.LVDOErrorCode.NO_FILL);
                    break;
                }
                default: {
                    this.onNativeAdFailed(null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                    break;
                }
            }
        } else {
            this.onNativeAdFailed(null, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
        }
    }

    public void onLoggingImpression(final Ad ad) {
        ElmeliaLogger.d("FacebookNativeAd", "Facebook Native Ad Logging Impression.");
    }

    public void onMediaDownloaded(final Ad ad) {
        final StringBuilder sb = new StringBuilder();
        sb.append("onMediaDownloaded: ad: ");
        sb.append(ad);
        ElmeliaLogger.d("FacebookNativeAd", sb.toString());
    }
}
