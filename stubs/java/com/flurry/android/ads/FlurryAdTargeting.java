package com.flurry.android.ads;

/** Stand-in for Flurry's ad targeting (an ad service; see com.flurry.android.FlurryAgent). */
public class FlurryAdTargeting {

    boolean testAds;

    public void setEnableTestAds(boolean enabled) {
        testAds = enabled;
    }
}
