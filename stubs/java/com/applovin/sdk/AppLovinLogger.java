package com.applovin.sdk;

import android.util.Log;

/** Stand-in for AppLovin's logger (an ad service; see AppLovinSdk): writes to the Android log. */
public class AppLovinLogger {

    public void d(String tag, String message) {
        Log.d(tag, message);
    }
}
