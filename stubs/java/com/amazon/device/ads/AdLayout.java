package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stubs.AdPlaceholder;

/** Stand-in for Amazon Mobile Ads' banner view (an ad service; see AdRegistration). */
public class AdLayout extends FrameLayout implements Ad {

    private final AdSize size;
    private AdListener listener;

    public AdLayout(Context context, AdSize size) {
        super(context);
        this.size = size;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the targeting options, unlike the real SDK, and always returns true.
     */
    public boolean loadAd(AdTargetingOptions options) {
        AdRegistration.answerLoad(this, listener, () -> {
            removeAllViews();
            addView(AdPlaceholder.banner(getContext(), "Amazon " + size.width + "x" + size.height));
        });
        return true;
    }
}
