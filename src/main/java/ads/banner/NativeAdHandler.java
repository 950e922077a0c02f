/*
 * Turns the first ad of an AppLovin native load into a 300x250 dp view, fills its texts, icon,
 * star rating and media once the ad's video is precached, and hands both the view and the ad to
 * the mediator. onNativeAdsLoaded keeps the ad in nativeAd, builds the empty view with
 * createAdView and starts precaching with this object as listener. Binding then runs on the main
 * looper. Load, video and binding failures all go through reportError to onNativeAdFailed. Taps on
 * the icon or media view go through launchClick.
 */
package ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdPrecacheListener;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.elmelia.ads.lw.AppLovinMediator;
import com.elmelia.ads.lw.ApplovinNativeMediaView;
import com.elmelia.ads.lw.BaseAdListener;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.MediationBannerListener;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;
import com.elmelia.ads.lw.ElmeliaLogger;
import com.elmelia.ads.lw.applovin.R;

import java.util.List;

public class NativeAdHandler extends BaseAdListener implements AppLovinNativeAdPrecacheListener, AppLovinNativeAdLoadListener, AppLovinPostbackListener {
    /**
     * Set in onNativeAdsLoaded and read by the binding runnable and launchClick; launchClick does
     * nothing while it is null.
     */
    public AppLovinNativeAd nativeAd;
    public TextView titleView;
    public TextView descriptionView;
    public ImageView iconView;
    public ImageView ratingView;
    public ApplovinNativeMediaView mediaView;
    public AppLovinSdk sdk;
    public Activity activity;

    /**
     * The context is cast to Activity here, so any other context type fails with
     * ClassCastException at construction.
     */
    public NativeAdHandler(Mediator mediator, Partner partner, MediationBannerListener listener, AppLovinSdk sdk, Context context) {
        super(mediator, partner, listener);
        this.sdk = sdk;
        activity = (Activity) context;
    }


    /**
     * Must run before the precached callback binds data, because it is the only place the view
     * fields are assigned.
     */
    public final void createAdView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.applovin_native_ad_view, null, false);

        mediaView = root.findViewById(R.id.mediaView);
        descriptionView = root.findViewById(R.id.adDescription);
        titleView = root.findViewById(R.id.adTitle);
        ratingView = root.findViewById(R.id.adRating);
        iconView = root.findViewById(R.id.adIcon);

        // Has to follow the findViewById calls, since bindClickListeners dereferences iconView and
        // mediaView.
        bindClickListeners();

        final Resources res = activity.getResources();
        final DisplayMetrics display = res.getDisplayMetrics();
        // The 300x250 dp size is turned into pixels with the screen density, e.g. density 2.0
        // gives 600x500 px, rounded to whole pixels.
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
                Math.round(300 * display.density),
                Math.round(250 * display.density));
        frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.setLayoutParams(frameLayoutParams);
        RelativeLayout frameLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewLayoutParams.addRule(RelativeLayout.END_OF);
        frameLayout.setLayoutParams(viewLayoutParams);
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.addView(root);
        // The white container, not the inflated root, is what the mediator stores and later
        // returns from getView for click and failure reports.
        mMediator.saveView(frameLayout);
    }

    @Override
    public void onNativeAdImagePrecachingFailed(AppLovinNativeAd appLovinNativeAd, int errorCode) {
        ElmeliaLogger.e("AppLovinMediator", "Native ad failed to pre cache images with error code " + errorCode);
    }

    @Override
    public void onNativeAdImagesPrecached(AppLovinNativeAd appLovinNativeAd) {
        ElmeliaLogger.d("AppLovinMediator", "Native ad pre cached images..");
    }

    @Override
    public void onNativeAdVideoPrecachingFailed(AppLovinNativeAd appLovinNativeAd, int errorCode) {
        ElmeliaLogger.e("AppLovinMediator", "Native ad failed to pre cache video with error code " + errorCode);
        // Without the video the ad is never bound, so the request ends here.
        reportError(errorCode);
    }

    @Override
    public void onNativeAdVideoPreceached(AppLovinNativeAd ad) {
        ElmeliaLogger.d("AppLovinMediator", "Native ad pre cached videos..");
        // Binding is posted to the activity's main looper so view updates run on the UI thread
        // whichever thread delivers this callback.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ElmeliaLogger.d("AppLovinMediator", "Native ad rendered..");
                // Any exception while binding, including a missing star drawable, goes to the
                // video-precaching-failed callback with code 0, reported as INTERNAL_ERROR.
                try {
                    titleView.setText(nativeAd.getTitle());
                    descriptionView.setText(nativeAd.getDescriptionText());
                    // The icon is loaded at a 50 dp target size converted to pixels for this
                    // activity.
                    AppLovinSdkUtils.safePopulateImageView(iconView, Uri.parse(nativeAd.getIconUrl()), AppLovinSdkUtils.dpToPx(activity, 50));
                    Drawable starDrawable = getStarDrawable(nativeAd.getStarRating());
                    ratingView.setImageDrawable(starDrawable);
                    mediaView.setAd(nativeAd);
                    mediaView.setCustomViewState(new CustomViewState());
                    mediaView.setSdk(sdk);
                    mediaView.setUiHandler(new Handler(Looper.getMainLooper()));
                    mediaView.setUpView(activity);
                    mediaView.autoplayVideo();
                    ((AppLovinMediator) mMediator).setNativeAd(nativeAd);
                } catch (Exception e) {
                    ElmeliaLogger.e("AppLovinMediator", "onNativeAdVideoPreceached() failed: " + e.getMessage());
                    onNativeAdVideoPrecachingFailed(NativeAdHandler.this.nativeAd, 0);
                }
            }
        });
    }

    @Override
    public void onNativeAdsFailedToLoad(int errorCode) {
        ElmeliaLogger.e("AppLovinMediator", "Native ad is failed to load with error code.." + errorCode);
        reportError(errorCode);
    }

    @Override
    public void onNativeAdsLoaded(List list) {
        ElmeliaLogger.d("AppLovinMediator", "Native ad is loaded but assets not retrieved yet..");
        // Only the first ad in the list is used; an empty list would throw here.
        nativeAd = (AppLovinNativeAd) list.get(0);
        createAdView();
        // Starts precaching only after the view exists, so the later callbacks always find their
        // views set.
        sdk.getNativeAdService().precacheResources(nativeAd, this);
    }

    @Override
    public void onPostbackFailure(String url, int errorCode) {
        ElmeliaLogger.e("AppLovinMediator", "onPostbackFailure. url:" + url + " error code: " + errorCode);
    }

    @Override
    public void onPostbackSuccess(String url) {
        ElmeliaLogger.d("AppLovinMediator", "on Post back Success with url : " + url);
    }

    // the star sprite drawable is looked up by name, e.g. a rating of 4.5 maps to applovin_star_sprite_4_5
    public final Drawable getStarDrawable(final float rating) {
        // Float.toString always yields a decimal point, so a whole rating such as 4.0 becomes
        // applovin_star_sprite_4_0.
        String spriteName = "applovin_star_sprite_" + Float.toString(rating).replace(".", "_");
        ElmeliaLogger.e("AppLovinMediator", "Resource Name ::::::::::: " + spriteName);
        // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws,
        // which the binding runnable catches.
        final int spriteResourceID = activity.getResources().getIdentifier(spriteName, "drawable", activity.getPackageName());
        // The theme-aware overload is used from LOLLIPOP_MR1 upward and the one-argument form
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return activity.getResources().getDrawable(spriteResourceID, activity.getTheme());
        } else {
            return activity.getResources().getDrawable(spriteResourceID);
        }
    }

    /**
     * Only the icon and media view are clickable; title, description and rating ignore taps.
     */
    public final void bindClickListeners() {
        iconView.setOnClickListener(clickListener);
        mediaView.setOnClickListener(clickListener);
    }

    /**
     * A field initializer, so the listener exists before createAdView calls bindClickListeners.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchClick();
        }
    };

    /**
     * The click is reported with the stored container view before the ad's click target is opened.
     */
    public final void launchClick() {
        if (nativeAd != null) {
            onNativeAdClicked(mMediator.getView());
            nativeAd.launchClickTarget(activity);
        }
    }

    // maps AppLovin error codes to the SDK's error codes
    public final void reportError(int errCode) {
        // For example -103 becomes NETWORK_ERROR and 204 NO_FILL, while 0 from a binding failure
        // or any unlisted code falls to INTERNAL_ERROR.
        switch (errCode) {
            case 204:
                onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.NO_FILL);
                break;
            case -103:
                onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                break;
            case -900:
                onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
                break;
            default:
                onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                break;
        }

    }

}
