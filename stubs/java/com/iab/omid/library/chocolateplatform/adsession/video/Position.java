package com.iab.omid.library.chocolateplatform.adsession.video;

/* Stand-in for the Open Measurement SDK build named for this SDK (not served here): a session only records what it is told. */
public enum Position {
    STANDALONE
}
