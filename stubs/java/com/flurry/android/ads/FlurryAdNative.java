package com.flurry.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.flurry.android.FlurryAgent;

import stubs.AdPlaceholder;

/**
 * Stand-in for Flurry's native ad (an ad service; see com.flurry.android.FlurryAgent): with a
 * session, an ad space fetches a placeholder ad (a headline, a source, an image and a logo, no
 * video) unless its name contains "no-fill" (error 20, as when the network has no ad). The view
 * given to setTrackingView logs an impression once shown and reports taps as clicks.
 */
public class FlurryAdNative {

    public static final int NO_FILL = 20;
    public static final int NO_NETWORK = 1;

    private final String adSpace;
    private FlurryAdNativeListener listener;
    private boolean fetched;

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
    }

    public void fetchAd() {
        AdPlaceholder.post(() -> {
            if (!FlurryAgent.isSessionActive()) {
                listener.onError(this, FlurryAdErrorType.FETCH, NO_NETWORK);
            } else if (adSpace == null || adSpace.contains("no-fill")) {
                listener.onError(this, FlurryAdErrorType.FETCH, NO_FILL);
            } else {
                fetched = true;
                listener.onFetched(this);
            }
        });
    }

    public boolean isVideoAd() {
        return false;
    }

    public FlurryAdNativeAsset getAsset(String name) {
        if (!fetched) {
            return null;
        }
        switch (name) {
            case "headline":
                return new FlurryAdNativeAsset("Yahoo native test ad", 0);
            case "source":
                return new FlurryAdNativeAsset("Sponsored by " + adSpace, 0);
            case "secHqImage":
            case "secImage":
                return new FlurryAdNativeAsset(null, Color.rgb(0x72, 0x0E, 0x9E));
            case "secHqBrandingLogo":
                return new FlurryAdNativeAsset(null, Color.rgb(0x40, 0x00, 0x90));
            default:
                return null;
        }
    }

    public void setTrackingView(View view) {
        AdPlaceholder.track(view, () -> listener.onClicked(this), () -> listener.onImpressionLogged(this));
    }

    public void destroy() {
        fetched = false;
    }
}
