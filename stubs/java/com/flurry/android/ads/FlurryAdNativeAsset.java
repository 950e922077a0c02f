package com.flurry.android.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Stand-in for a Flurry native ad asset (an ad service; see com.flurry.android.FlurryAgent): text, or a plain image placeholder. */
public class FlurryAdNativeAsset {

    private final String text;
    private final int color;

    FlurryAdNativeAsset(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public void loadAssetIntoView(View view) {
        if (view instanceof TextView && text != null) {
            ((TextView) view).setText(text);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(new ColorDrawable(color));
        } else {
            view.setBackgroundColor(color);
        }
    }
}
