package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import stubs.AdPlaceholder;

/**
 * Stand-in for the Tapjoy SDK (an ad service, not reached here): its ads are plain placeholders
 * (stubs.AdPlaceholder). Connecting with an SDK key succeeds on the main thread; a placement whose
 * name contains "no-fill" has no content, as when the network has no ad.
 */
public class Tapjoy {

    private static boolean connected;
    static Activity activity;
    static String userId;

    public static void setUserID(String id) {
        userId = id;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean connect(Context context, final String sdkKey, Hashtable<String, String> flags, final TJConnectListener listener) {
        AdPlaceholder.post(() -> {
            if (sdkKey == null || sdkKey.isEmpty()) {
                listener.onConnectFailure();
                return;
            }
            connected = true;
            listener.onConnectSuccess();
        });
        return true;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    /** No currency is earned here, so the listener is never told of any. */
    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
    }

    /** No currency is kept here: the balance is always 0 coins. */
    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        AdPlaceholder.post(() -> listener.onGetCurrencyBalanceResponse("coins", 0));
    }

    public static void endSession() {
    }
}
