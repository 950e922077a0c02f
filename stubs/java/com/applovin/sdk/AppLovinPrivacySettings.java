package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's privacy settings (an ad service; see AppLovinSdk). */
public class AppLovinPrivacySettings {

    static boolean hasUserConsent = true;
    static boolean ageRestrictedUser;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        ageRestrictedUser = restricted;
    }
}
