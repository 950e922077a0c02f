package com.vungle.warren;

import android.content.Context;
import android.view.View;

import stubs.AdPlaceholder;

/**
 * Stand-in for Vungle's in-feed (MREC) ad (an ad service; see Vungle): a placeholder that starts
 * playing once it is on screen and ends after PLAY_MILLIS; a tap on it ends it with a click.
 */
public class VungleNativeAd {

    /** How long the ad plays. */
    public static final long PLAY_MILLIS = 5000L;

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
        AdPlaceholder.track(view, () -> end(false, true), () -> {
            if (visible && !finished) {
                callback.onAdStart(placementId);
                view.postDelayed(() -> end(true, false), PLAY_MILLIS);
            }
        });
        return view;
    }

    private void end(boolean completed, boolean clicked) {
        if (!finished) {
            finished = true;
            callback.onAdEnd(placementId, completed, clicked);
        }
    }

    public void setAdVisibility(boolean visible) {
        this.visible = visible;
    }

    public void finishDisplayingAd() {
        finished = true;
    }
}
