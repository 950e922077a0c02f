package com.flurry.android.ads;

/** Stand-in for Flurry's ad error types (an ad service; see com.flurry.android.FlurryAgent). */
public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}
