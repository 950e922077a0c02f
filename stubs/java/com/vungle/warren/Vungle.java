package com.vungle.warren;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import stubs.AdPlaceholder;

/**
 * Stand-in for the Vungle SDK (an ad service, not reached here): its ads are plain placeholders
 * (stubs.AdPlaceholder). After init, a placement loads an ad unless its id contains "no-fill",
 * as the network answers when it has none; a loaded ad plays once. Closing a full-screen ad
 * counts as watched to the end.
 */
public class Vungle {

    private static boolean initialized;
    private static Context context;
    static String userId;
    /** The consent the app last gave; null until it gives one. */
    static Consent consent;
    static String consentMessageVersion;

    public enum Consent {
        OPTED_IN, OPTED_OUT
    }
    private static final Set<String> loaded = new HashSet<>();

    public static void init(String appId, Context appContext, final InitCallback callback) {
        context = appContext;
        AdPlaceholder.watchScreens(appContext);
        AdPlaceholder.post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new IllegalArgumentException("App id is required"));
                return;
            }
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consent = status;
        consentMessageVersion = messageVersion;
    }

    public static void setUserLegacyID(String id) {
        userId = id;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        AdPlaceholder.post(() -> {
            if (!initialized || placementId == null || placementId.contains("no-fill")) {
                callback.onError(placementId, new IllegalStateException("No ad for placement " + placementId));
                return;
            }
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            callback.onError(placementId, new IllegalStateException("No ad loaded for placement " + placementId));
            return;
        }
        final boolean[] clicked = {false};
        AdPlaceholder.showFullScreen(context, "Vungle " + placementId, () -> clicked[0] = true,
                () -> callback.onAdEnd(placementId, true, clicked[0]));
        callback.onAdStart(placementId);
    }

    public static VungleNativeAd getNativeAd(String placementId, AdConfig config, PlayAdCallback callback) {
        return loaded.remove(placementId) ? new VungleNativeAd(context, placementId, callback) : null;
    }
}
