package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' ad type (an ad service; see AdRegistration). */
public interface Ad {
}
