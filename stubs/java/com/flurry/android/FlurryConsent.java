package com.flurry.android;

import java.util.Map;

/** Stand-in for Flurry's consent (an ad service; see FlurryAgent). */
public class FlurryConsent {

    final boolean gdprScope;
    final Map<String, String> consentStrings;

    public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings) {
        this.gdprScope = isGdprScope;
        this.consentStrings = consentStrings;
    }
}
