package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for Flurry (Yahoo's ad service, not reached here): a session is started with an API key
 * and keeps the consent it is given; its native ads are plain placeholders (ads.FlurryAdNative).
 */
public class FlurryAgent {

    static String apiKey;
    static FlurryConsent consent;

    public static class Builder {

        private FlurryConsent consent;

        public Builder withConsent(FlurryConsent consent) {
            this.consent = consent;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public void build(Context context, String key) {
            apiKey = key;
            FlurryAgent.consent = consent;
        }
    }

    public static boolean isSessionActive() {
        return apiKey != null;
    }
}
