package com.vungle.warren;

import android.content.Context;
import android.view.View;

import stubs.AdPlaceholder;

/**
 * Stand-in for Vungle's in-feed (MREC) ad (an ad service; see Vungle): a placeholder that plays
 * while visible; a tap on it ends it with a click.
 */
public class VungleNativeAd {

    private final Context context;
    private final String placementId;
    private final PlayAdCallback callback;
    private boolean visible = true;
    private boolean finished;

    VungleNativeAd(Context context, String placementId, PlayAdCallback callback) {
        this.context = context;
        this.placementId = placementId;
        this.callback = callback;
    }

    public View renderNativeView() {
        View view = AdPlaceholder.banner(context, "Vungle MREC " + placementId);
        view.setOnClickListener(v -> {
            if (!finished) {
                finished = true;
                callback.onAdEnd(placementId, false, true);
            }
        });
        AdPlaceholder.post(() -> {
            if (visible && !finished) {
                callback.onAdStart(placementId);
            }
        });
        return view;
    }

    public void setAdVisibility(boolean visible) {
        this.visible = visible;
    }

    public void finishDisplayingAd() {
        finished = true;
    }
}
