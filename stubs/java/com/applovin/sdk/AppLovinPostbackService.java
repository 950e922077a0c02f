package com.applovin.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for AppLovin's postback service (an ad service; see AppLovinSdk): fires the URL with a GET off the main thread. */
public class AppLovinPostbackService {

    public void dispatchPostbackAsync(final String url, final AppLovinPostbackListener listener) {
        new Thread(() -> {
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                status = connection.getResponseCode();
                connection.disconnect();
            } catch (IOException | RuntimeException e) {
                status = -1;
            }
            final int result = status;
            stubs.AdPlaceholder.post(() -> {
                if (listener == null) {
                    return;
                }
                if (result >= 200 && result < 300) {
                    listener.onPostbackSuccess(url);
                } else {
                    listener.onPostbackFailure(url, result);
                }
            });
        }).start();
    }
}
