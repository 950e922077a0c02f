package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import stubs.AdPlaceholder;

/* Stand-in for the Google IMA SDK (an ad service, not served here): a request always yields an ads manager. */
public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Context context;
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader(Context context) {
        this.context = context;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * The listener is ignored here, so no error ever reaches it, unlike the IMA SDK, which reports
     * failed ad requests through it.
     */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void requestAds(AdsRequest request) {
        final AdsManager manager = new AdsManager(context, request);
        AdPlaceholder.post(() -> {
            for (AdsLoadedListener listener : loadedListeners) {
                listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
            }
        });
    }
}
