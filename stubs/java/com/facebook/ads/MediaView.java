package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Facebook Audience Network's media view (an ad service; see AdSettings). */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
