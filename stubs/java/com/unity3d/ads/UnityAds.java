package com.unity3d.ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

import stubs.AdPlaceholder;

/**
 * Stand-in for Unity Ads 3 (an ad service, not reached here): its ads are plain placeholders
 * (stubs.AdPlaceholder). Each id given to initialize becomes a ready placement, reported once
 * through onUnityAdsReady, unless it contains "no-fill": then, as when the network has no ad, it never
 * becomes ready. Closing an ad counts as watched to the end.
 */
public class UnityAds {

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    private static boolean initialized;
    static boolean debugMode;
    static boolean testMode;
    private static IUnityAdsListener listener;
    private static final Set<String> ready = new HashSet<>();

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Activity activity, final String id, IUnityAdsListener adsListener, boolean test) {
        AdPlaceholder.watchScreens(activity);
        initialized = true;
        testMode = test;
        listener = adsListener;
        AdPlaceholder.post(() -> {
            if (id == null || id.isEmpty()) {
                listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No game id");
            } else if (!id.contains("no-fill") && ready.add(id)) {
                listener.onUnityAdsReady(id);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void show(Activity activity, final String placementId) {
        if (!ready.contains(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            return;
        }
        final IUnityAdsListener shownTo = listener;
        AdPlaceholder.showFullScreen(activity, "Unity Ads " + placementId, null,
                () -> shownTo.onUnityAdsFinish(placementId, FinishState.COMPLETED));
        shownTo.onUnityAdsStart(placementId);
    }
}
