package com.iab.omid.library.chocolateplatform.adsession;

/* Stand-in for the Open Measurement SDK build named for this SDK (not served here): a session only records what it is told. */
public class AdSessionConfiguration {

    public final Owner impressionOwner;
    public final Owner videoOwner;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoOwner) {
        this.impressionOwner = impressionOwner;
        this.videoOwner = videoOwner;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(impressionOwner, videoOwner);
    }
}
