/*
 * Defines the contract for a video ad player that callers drive through prepare, start, pause,
 * stop, seek and release, plus mute controls and position and duration queries. The static factory
 * always returns a VideoMediationView, so callers code against this type and never pick the
 * concrete player. Playback events go back to callers through four listener interfaces, each
 * stored in a public field by its setter for the implementation to invoke.
 */
package com.elmelia.ads.lw;

import ads.banner.VideoMediationView;

import android.content.Context;
import android.view.View;

public abstract class AbstractVideoAdsView {


    /**
     * These listener fields stay null until the matching setter runs, so any implementation that
     * fires them has to handle an unset listener.
     */
    public AbstractVideoViewClickListener clickListener;
    public AbstractVideoViewPreparedListener preparedListener;
    public AbstractVideoViewCompletionListener completionListener;
    public AbstractVideoViewErrorListener errorListener;

    /**
     * The context is ignored here; subclasses receive it for their own view setup.
     */
    public AbstractVideoAdsView(Context context) {}

    /**
     * The context goes straight to VideoMediationView, the only implementation this factory
     * creates.
     */
    public static AbstractVideoAdsView create(Context context) {
        return new VideoMediationView(context);
    }

    public abstract View getView();

    public abstract void setDataSource(String url);

    public void setClickListener(AbstractVideoViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPreparedListener(AbstractVideoViewPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setCompletionListener(AbstractVideoViewCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorListener(AbstractVideoViewErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void seekTo(long position);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract boolean isPlaying();

    public abstract void release();

    public abstract void mute();

    public abstract void unmute();

    public interface AbstractVideoViewClickListener {
        void onClick(View view);
    }

    public interface AbstractVideoViewPreparedListener {
        void onPrepared();
    }

    public interface AbstractVideoViewCompletionListener {
        void onCompletion();
    }

    public interface AbstractVideoViewErrorListener {
        boolean onError(Exception e);
    }
}
