package com.facebook.ads;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Facebook Audience Network (an ad service, not reached here): its ads are plain
 * placeholders (stubs.AdPlaceholder). A placement id that contains "no-fill" answers no fill, as
 * the network does when it has no ad. The settings are kept for the SDK, as the real one does.
 */
public class AdSettings {

    static final Set<String> testDevices = new LinkedHashSet<>();
    static boolean childDirected;

    public static void clearTestDevices() {
        testDevices.clear();
    }

    public static void addTestDevices(Collection<String> devices) {
        testDevices.addAll(devices);
    }

    public static void setIsChildDirected(boolean isChildDirected) {
        childDirected = isChildDirected;
    }

    /** Answers a load on the main thread: loaded, or no fill for a "no-fill" placement. */
    static void answerLoad(Ad ad, String placementId, AdListener listener) {
        stubs.AdPlaceholder.post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId.contains("no-fill")) {
                listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No Fill"));
            } else {
                listener.onAdLoaded(ad);
            }
        });
    }
}
