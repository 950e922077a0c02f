package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' VideoController: the placeholder ads have no sound to mute. */
public class VideoController {

    private boolean muted;

    public void mute(boolean muted) {
        this.muted = muted;
    }
}
