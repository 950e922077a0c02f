package com.applovin.sdk;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

/** Stand-in for AppLovin's utilities (an ad service; see AppLovinSdk). */
public class AppLovinSdkUtils {

    /** Nothing is downloaded here: the image is a plain grey placeholder. */
    public static void safePopulateImageView(ImageView imageView, Uri uri, int maxSizePx) {
        imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.GRAY));
    }

    public static void safePopulateImageView(Context context, ImageView imageView, int drawableId, int maxSizePx) {
        imageView.setImageResource(drawableId);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isValidString(String text) {
        return text != null && !text.isEmpty();
    }
}
