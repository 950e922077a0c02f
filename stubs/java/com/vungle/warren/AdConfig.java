package com.vungle.warren;

/** Stand-in for Vungle's play options (an ad service; see Vungle). */
public class AdConfig {

    public enum AdSize {
        VUNGLE_DEFAULT,
        VUNGLE_MREC
    }

    boolean muted;
    AdSize adSize = AdSize.VUNGLE_DEFAULT;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }
}
