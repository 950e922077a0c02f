package com.facebook.ads;

import android.content.Context;
import android.view.View;

import stubs.AdPlaceholder;

/** Stand-in for Facebook Audience Network's native template renderer (an ad service; see AdSettings). */
public class NativeAdView {

    public enum Type {
        HEIGHT_300(300);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeAd ad, Type type) {
        View view = AdPlaceholder.banner(context, "Facebook native " + ad.placementId);
        view.setMinimumHeight((int) (type.height * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
