/*
 * Bridges Flurry native-ad callbacks to the mediation layer's listener methods. onFetched builds a
 * 300x250 dp ad view from the fetched assets, wraps it in a white RelativeLayout and passes that
 * wrapper to onNativeLoaded; onClicked reports the inflated view through onNativeAdClicked;
 * onError maps the Flurry error code to an LVDO error code and reports it with the mediator's
 * view. mAdView is written by displayNativeAd and read by onClicked, so click reports use the view
 * from the latest fetch.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;

/**
 * Yahoo native listener
 */
public class YahooNativeListener extends BaseAdListener implements FlurryAdNativeListener {

    public static final String TAG = "YahooNativeListener";

    /**
     * Flurry error codes that onError maps to specific LVDO error codes; any other code becomes
     * INTERNAL_ERROR.
     */
    public static final int NO_FILL_ERROR = 20;
    public static final int NO_NETWORK_ERROR = 1;
    public static final int INVALID_REQUEST = 4;

    /**
     * View for native view
     */
    public View mAdView;

    /**
     * {@link Context} object
     */
    public Context mContext;

    /**
     * ad assets.
     */
    final public static String AD_ASSET_HEADLINE = "headline";
    final public static String AD_ASSET_SOURCE = "source";
    final public static String AD_ASSET_SEC_HQ_IMAGE = "secHqImage";
    final public static String AD_ASSET_SEC_IMAGE = "secImage";
    final public static String AD_ASSET_SEC_HQ_BRANDING_LOGO = "secHqBrandingLogo";
    final public static String AD_ASSET_VIDEO_URL = "videoUrl";

    public YahooNativeListener(YahooMediator mediator, Partner mPartner, MediationBannerListener mMediationBannerListener, Context context) {
        super(mediator, mPartner, mMediationBannerListener);
        // Kept so onError can report each failure together with mMediator.getView().
        mMediator = mediator;
        mContext = context;
    }

    @Override
    public void onFetched(FlurryAdNative flurryAdNative) {
        String message = "on Fetched callback with Native ad ::" + flurryAdNative;
        displayNativeAd(flurryAdNative);
    }

    @Override
    public void onShowFullscreen(FlurryAdNative flurryAdNative) {
        String message = "on Show Fullscreen callback with Native ad ::" + flurryAdNative;
    }

    @Override
    public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
        String message = "on CloseFullscreen callback with Native ad ::" + flurryAdNative;
    }

    @Override
    public void onAppExit(FlurryAdNative flurryAdNative) {
        String message = "on App Exit callback with Native ad ::" + flurryAdNative;
    }

    @Override
    public void onClicked(FlurryAdNative flurryAdNative) {
        String message = "on  Clicked callback with Native ad ::" + flurryAdNative;
        onNativeAdClicked(mAdView);
    }

    @Override
    public void onImpressionLogged(FlurryAdNative flurryAdNative) {
        String message = "on Impression  Logged with Native ad ::" + flurryAdNative;
    }

    @Override
    public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int errorCode) {
        String message = String.format("on Error called. Error type: %s. Error code: %d", flurryAdErrorType, errorCode);
        // For example errorCode 20 reports NO_FILL, 1 reports NETWORK_ERROR, 4 reports
        // INVALID_REQUEST, and a code such as 7 falls to default and reports INTERNAL_ERROR; the
        // error type only feeds the message string and does not affect the mapping.
        switch (errorCode) {
            case NO_FILL_ERROR:
                onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.NO_FILL);

                break;
            case NO_NETWORK_ERROR:
                onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                break;
            case INVALID_REQUEST:
                onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
                break;
            default:
                onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                break;
        }
    }

    @Override
    public void onCollapsed(FlurryAdNative flurryAdNative) {

    }

    @Override
    public void onExpanded(FlurryAdNative flurryAdNative) {

    }

    /**
     * native view showing with assets of flurry native ad
     *
     * @param flurryAdNative
     */
    private void displayNativeAd(FlurryAdNative flurryAdNative) {
        // Inflated with a null parent, so the root carries no layout params until the 300x250
        // params are set below.
        mAdView = LayoutInflater.from(mContext).inflate(com.elmelia.ads.lw.yahoo.R.layout.native_yahoo_ad, null, false);

        TextView adSource = (TextView) mAdView.findViewById(com.elmelia.ads.lw.yahoo.R.id.ad_source);
        TextView adHeadline = (TextView) mAdView.findViewById(com.elmelia.ads.lw.yahoo.R.id.ad_headline);
        ViewGroup adVideo = (ViewGroup) mAdView.findViewById(com.elmelia.ads.lw.yahoo.R.id.ad_video);
        ImageView adImage = (ImageView) mAdView.findViewById(com.elmelia.ads.lw.yahoo.R.id.ad_image);
        ImageView adSponsored = (ImageView) mAdView.findViewById(com.elmelia.ads.lw.yahoo.R.id.sponsored_image);
        final FlurryAdNativeAsset adNativeAssetSource = flurryAdNative.getAsset(AD_ASSET_SOURCE);
        adNativeAssetSource.loadAssetIntoView(adSource);
        final FlurryAdNativeAsset adNativeAssetHeadline = flurryAdNative.getAsset(AD_ASSET_HEADLINE);
        adNativeAssetHeadline.loadAssetIntoView(adHeadline);
        // A video ad loads its video into the ad_video container and leaves ad_image untouched;
        // otherwise the high-quality secondary image is preferred, falling back to the standard
        // one, and if neither asset exists ad_image stays empty.
        if (flurryAdNative.isVideoAd()) {
            final FlurryAdNativeAsset videoAsset = flurryAdNative.getAsset(AD_ASSET_VIDEO_URL);
            videoAsset.loadAssetIntoView(adVideo);
        } else {
            FlurryAdNativeAsset ad;
            if ((ad = flurryAdNative.getAsset(AD_ASSET_SEC_HQ_IMAGE)) != null)
                ad.loadAssetIntoView(adImage);
            else if ((ad = flurryAdNative.getAsset(AD_ASSET_SEC_IMAGE)) != null)
                ad.loadAssetIntoView(adImage);
        }
        flurryAdNative.getAsset(AD_ASSET_SEC_HQ_BRANDING_LOGO).loadAssetIntoView(adSponsored);
        // Registers the whole inflated view, not only the image, as the view Flurry tracks for
        // this ad.
        flurryAdNative.setTrackingView(mAdView);

        final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Converts the fixed 300x250 dp size to pixels; at density 2.0 that is 600x500 px, at 1.5
        // it is 450x375 px, rounded to the nearest pixel.
        final int width = Math.round(300 * dm.density);
        final int height = Math.round( 250 * dm.density);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mAdView.setLayoutParams(layoutParams);
        // The wrapper fills the parent's width and wraps its height, and the ad view is centred
        // inside it with a white background around it.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.END_OF);
        final RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(mAdView);

        // The wrapper, not mAdView itself, is what onNativeLoaded receives, while onClicked
        // reports mAdView.
        onNativeLoaded(layout);

    }
}
