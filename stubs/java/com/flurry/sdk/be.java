package com.flurry.sdk;

/** Stand-in for Flurry's internal (obfuscated) ad unit description (an ad service; see FlurryAgent); used only as a type. */
public class be {
}
