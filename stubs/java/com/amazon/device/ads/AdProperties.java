package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' ad properties (an ad service; see AdRegistration). */
public class AdProperties {
}
