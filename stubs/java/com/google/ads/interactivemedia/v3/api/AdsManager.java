package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import stubs.AdPlaceholder;

/*
 * Stand-in for the Google IMA SDK (an ad service, not served here): init() reports LOADED; start()
 * puts a plain placeholder in the ad container and reports STARTED; its Skip button ends the ad
 * with ALL_ADS_COMPLETED.
 */
public class AdsManager {

    private final Context context;
    private final AdsRequest request;
    private final List<AdEvent.AdEventListener> listeners = new ArrayList<>();
    private View placeholder;

    AdsManager(Context context, AdsRequest request) {
        this.context = context;
        this.request = request;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        listeners.add(listener);
    }

    /**
     * The listener is ignored in this stub, unlike the IMA SDK, which reports ad playback errors
     * through it.
     */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    private void fire(AdEvent.AdEventType type) {
        for (AdEvent.AdEventListener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(new AdEvent(type));
        }
    }

    public void init() {
        AdPlaceholder.post(() -> fire(AdEvent.AdEventType.LOADED));
    }

    public void start() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(AdPlaceholder.banner(context, "IMA video ad"));
        Button skip = new Button(context);
        skip.setText("Skip");
        skip.setOnClickListener(v -> {
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        });
        box.addView(skip);
        placeholder = box;
        if (request.displayContainer != null && request.displayContainer.container != null) {
            request.displayContainer.container.addView(box);
        }
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        fire(AdEvent.AdEventType.STARTED);
    }

    /**
     * Empty in this stub, as is resume() below, unlike the IMA SDK, which pauses and resumes the
     * playing ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        if (placeholder != null && placeholder.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
        listeners.clear();
    }
}
