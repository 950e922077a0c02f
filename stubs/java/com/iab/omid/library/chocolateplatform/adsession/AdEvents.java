package com.iab.omid.library.chocolateplatform.adsession;

/* Stand-in for the Open Measurement SDK build named for this SDK (not served here): a session only records what it is told. */
public class AdEvents {

    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        session.record("impression");
    }
}
