package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import stubs.AdPlaceholder;

/** Stand-in for AppLovin's interstitial dialog (an ad service; see com.applovin.sdk.AppLovinSdk). */
public class AppLovinInterstitialAdDialog {

    private final Context context;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        // Closing always reports the video as fully watched at 100 percent, whatever was actually
        // shown.
        AdPlaceholder.showFullScreen(context, "AppLovin " + ad.getZoneId(), () -> clickListener.adClicked(ad), () -> {
            playbackListener.videoPlaybackEnded(ad, 100, true);
            displayListener.adHidden(ad);
        });
        displayListener.adDisplayed(ad);
        playbackListener.videoPlaybackBegan(ad);
    }
}
