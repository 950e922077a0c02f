package com.iab.omid.library.chocolateplatform.adsession;

/* Stand-in for the Open Measurement SDK build named for this SDK (not served here): a session only records what it is told. */
public class Partner {

    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }
}
