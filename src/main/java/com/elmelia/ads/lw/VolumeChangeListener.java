/*
 * Volume callbacks: the starting level once prepared, then each change.
 */
package com.elmelia.ads.lw;

public interface VolumeChangeListener {
    void onPrepared(int volume);

    void onVolumeChange(int volume);
}
