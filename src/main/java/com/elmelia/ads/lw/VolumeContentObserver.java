/*
 * Tracks the music stream volume for an ad: the constructor reads the current STREAM_MUSIC level
 * and reports it through onPrepared, and each onChange re-reads it, stores it in adVolume and
 * reports it through onVolumeChange.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class VolumeContentObserver extends ContentObserver
{
    public static final String TAG="VolumeContentObserver";
    public Context context;
    public VolumeChangeListener volumeChangeListener;
    public  int adVolume ;

    public VolumeContentObserver(Context context,Handler handler,VolumeChangeListener volumeChangeListener)
    {

        super(handler);
        this.context = context;

        this.volumeChangeListener =volumeChangeListener;
        AudioManager audio =(AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        // ad initial volume
        adVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        ChocolateLogger.d(TAG,"Initiate Volume..."+adVolume);
        // Called from inside the constructor, so the listener must be non-null and ready before
        // the observer is built.
        this.volumeChangeListener.onPrepared(adVolume);

    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        AudioManager audio =(AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        // The selfChange flag is not used; every change notification triggers a fresh read of the
        // stream volume.
        adVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeChangeListener.onVolumeChange(adVolume);
        ChocolateLogger.d(TAG,"Volume Changed..."+adVolume);
    }

}
