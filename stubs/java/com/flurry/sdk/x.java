package com.flurry.sdk;

/** Stand-in for Flurry's internal (obfuscated) ad-fetch service adapter (an ad service; see FlurryAgent); used only as a type. */
public class x {
}
