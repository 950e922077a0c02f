package com.google.ads.interactivemedia.v3.api;

/* Stand-in for the Google IMA SDK (an ad service, not served here). */
public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
