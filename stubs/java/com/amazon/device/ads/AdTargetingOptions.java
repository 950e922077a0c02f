package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' targeting options (an ad service; see AdRegistration). */
public class AdTargetingOptions {

    long floorPrice;

    public AdTargetingOptions setFloorPrice(long microdollars) {
        floorPrice = microdollars;
        return this;
    }
}
