package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' internal SDK event (an ad service; see AdRegistration); used only as a type. */
public class SDKEvent {
}
