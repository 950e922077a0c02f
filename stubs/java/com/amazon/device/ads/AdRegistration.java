package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads (an ad service, not reached here): its ads are plain placeholders
 * (stubs.AdPlaceholder). An app key that contains "no-fill" gets no ad, as the network answers
 * when it has none; so does a request without an app key.
 */
public class AdRegistration {

    static String appKey;
    static boolean testing;

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /** Answers a load on the main thread: loaded, or failed when there is no ad for the app key. */
    static void answerLoad(Ad ad, AdListener listener, Runnable onLoaded) {
        final String key = appKey;
        stubs.AdPlaceholder.post(() -> {
            if (key == null || key.contains("no-fill")) {
                listener.onAdFailedToLoad(ad, new AdError("No ad to show for app key " + key));
            } else {
                onLoaded.run();
                listener.onAdLoaded(ad, new AdProperties());
            }
        });
    }
}
