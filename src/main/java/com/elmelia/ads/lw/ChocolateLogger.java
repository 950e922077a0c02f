/*
 * Gates SDK logging on a three-state flag: null means not yet decided and counts as disabled.
 * enable(boolean) sets the flag directly and applies the same value to ElmeliaLogger.
 * enable(Context), called from Chocolate.captureContext, reads a boolean resource only while the
 * flag is still null, so an earlier explicit choice is kept. Each log method returns at once when
 * logging is disabled.
 */
package com.elmelia.ads.lw;

import android.content.Context;

public final class ChocolateLogger {

    public final static String TAG = "ChocSDK:";
    /**
     * Stays null until one of the enable methods runs.
     */
    public static Boolean isEnabled;

    public static boolean isEnabled() {
        return isEnabled != null && isEnabled;
    }

    public static void enable(boolean enable) {
        isEnabled = enable;
        // This keeps ElmeliaLogger switched the same way as this logger.
        ElmeliaLogger.enable(enable);
    }

    /**
     * Returns without changes once any value is set, so a call to Chocolate.enableLogging before
     * captureContext is not overwritten by the resource.
     */
    public static void enable(Context context) {
        if (isEnabled != null) {
            return;
        }

        try {
            if (context != null && context.getResources() != null) {
                isEnabled = context.getResources().getBoolean(R.bool.enable_elmelia_logs);
            }
        } catch (Exception e) {
            // When the flag is still null, isEnabled() returns false, so this error call returns
            // without output.
            e(TAG, "Could not enable logger: " + e);
        }
    }

    public static void info(String method, Throwable err) {
        if (!isEnabled()) return;
    }

    public static void v(String method, String msg) {
        if (!isEnabled()) return;
    }

    public static void d(String method, String msg) {
        if (!isEnabled()) return;
    }

    public static void i(String method, String msg) {
        if (!isEnabled()) return;
    }

    public static void w(String method, String msg) {
        if (!isEnabled()) return;
    }

    public static void e(String method, String msg) {
        if (!isEnabled()) return;

    }

    public static void v(String method, String msg, Throwable tr) {
        if (!isEnabled()) return;
    }

    public static void d(String method, String msg, Throwable tr) {
        if (!isEnabled()) return;
    }

    public static void i(String method, String msg, Throwable tr) {
        if (!isEnabled()) return;
    }

    public static void w(String method, String msg, Throwable tr) {
        if (!isEnabled()) return;
    }

    public static void e(String method, String msg, Throwable tr) {
        if (!isEnabled()) return;
    }

    public static void d(String method, String msg, int logLength) {
        if (!isEnabled()) return;
        String splitMsg;
        int length = msg.length();
        int offset = 0;
        // Cuts msg into logLength-sized pieces. For a 250-character msg with logLength 100, the
        // pieces are [0,100) and [100,200), and the last one is substring(200). For 200 characters
        // the loop ends with length 0 after two pieces.
        while (length > 0) {
            if (logLength > length) {
                splitMsg = msg.substring(offset);
                break;
            } else {
                splitMsg = msg.substring(offset, offset + logLength);
                offset = offset + logLength;
                length = length - logLength;
            }
        }
    }
}
