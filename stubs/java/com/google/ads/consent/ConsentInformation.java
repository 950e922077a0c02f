package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for Google's ads consent library (not served here). No location lookup is made, so
 * the user's location counts as unknown; the status starts UNKNOWN and keeps what is set.
 */
public class ConsentInformation {

    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }
}
