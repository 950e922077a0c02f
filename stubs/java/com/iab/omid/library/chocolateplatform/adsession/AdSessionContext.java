package com.iab.omid.library.chocolateplatform.adsession;

import java.util.List;

/* Stand-in for the Open Measurement SDK build named for this SDK (not served here): a session only records what it is told. */
public class AdSessionContext {

    public final Partner partner;
    public final List<VerificationScriptResource> resources;

    private AdSessionContext(Partner partner, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.resources = resources;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJs,
            List<VerificationScriptResource> resources, String customReferenceData) {
        return new AdSessionContext(partner, resources);
    }
}
