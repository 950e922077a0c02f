package com.google.ads.consent;

/** Stand-in for Google's ads consent library (not served here): the consent states. */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
