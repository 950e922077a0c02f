package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Facebook Audience Network's native ad (an ad service; see AdSettings). */
public class NativeAd implements Ad {

    final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.answerLoad(this, placementId, listener);
    }

    /** A tap on the view is the ad's click; the view counts an impression once it is attached. */
    public void registerViewForInteraction(View view, MediaView mediaView) {
        stubs.AdPlaceholder.track(view, () -> listener.onAdClicked(this), () -> listener.onLoggingImpression(this));
    }

    public void destroy() {
    }
}
