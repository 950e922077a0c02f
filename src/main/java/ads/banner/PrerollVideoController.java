/*
 * Plays a 300x250 Amazon banner as a timed preroll. setAdListener starts the load and a race
 * against the timeout, and show makes the view visible once loaded and starts a countdown. pause
 * and resume stretch that countdown across interruptions. The timers are posted to a main-looper
 * Handler, so the timeout and the end of playback run on the main thread.
 */
package ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;

/**
 * The Amazon preroll: loads an Amazon ad into a view as soon as it has a listener (its caller
 * calls no load), gives up after the timeout, and plays it when shown (or when tapped, without
 * auto-play). The end of playback is reported as onAdDismissed.
 */
public class PrerollVideoController {

    /** How long the ad plays. */
    public static final long PLAY_MILLIS = 5000L;

    private final AdLayout adView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is the default load timeout in milliseconds. setAdListener reads it when it posts the
     * timer, so setTimeout only takes effect if it is called first.
     */
    private long timeout = 10000L;
    private boolean autoPlay;
    private AdListener listener;
    private boolean loaded;
    /**
     * Holds the milliseconds of playback still owed. pause shrinks it and playbackEnd zeroes it,
     * after which play does nothing; for example, pausing 2000 ms into a fresh play leaves 3000.
     */
    private long playLeft = PLAY_MILLIS;
    /**
     * Holds the wall-clock start of the current play segment, or 0 when nothing is playing. The
     * zero check in play stops a second end timer from being posted.
     */
    private long playStarted;

    private final Runnable playbackEnd = new Runnable() {
        @Override
        public void run() {
            // State is cleared before the listener is notified, so a later resume or tap cannot
            // start playback again.
            playStarted = 0;
            playLeft = 0;
            listener.onAdDismissed(adView);
        }
    };

    public PrerollVideoController(Activity activity) {
        adView = new AdLayout(activity, AdSize.SIZE_300x250);
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Setting the listener starts the load right away. A second call would post another timer and
     * start another load.
     */
    public void setAdListener(final AdListener adListener) {
        this.listener = adListener;
        final Runnable timedOut = new Runnable() {
            @Override
            public void run() {
                // On timeout, the failure is reported with a null AdError.
                adListener.onAdFailedToLoad(adView, null);
            }
        };
        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                // Cancels the timeout so that the listener does not hear both a load and a
                // failure.
                handler.removeCallbacks(timedOut);
                loaded = true;
                adListener.onAdLoaded(ad, adProperties);
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                handler.removeCallbacks(timedOut);
                adListener.onAdFailedToLoad(ad, adError);
            }

            @Override
            public void onAdExpanded(Ad ad) {
                adListener.onAdExpanded(ad);
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                adListener.onAdCollapsed(ad);
            }

            @Override
            public void onAdDismissed(Ad ad) {
                adListener.onAdDismissed(ad);
            }
        });
        // The timer is posted before loadAd, so a callback that loadAd makes synchronously can
        // still remove it.
        handler.postDelayed(timedOut, timeout);
        adView.loadAd(new AdTargetingOptions());
    }

    public View getView() {
        return adView;
    }

    public void show() {
        // A show before onAdLoaded is ignored rather than queued, so the caller must call show
        // again after the load.
        if (!loaded) {
            return;
        }
        adView.setVisibility(View.VISIBLE);
        if (autoPlay) {
            play();
        } else {
            // Without auto-play, the first tap starts the countdown. Later taps restart it only
            // after a pause, because of play's guard.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
        }
    }

    private void play() {
        // Runs only when nothing is playing and time remains, so repeated calls post at most one
        // end timer.
        if (playStarted == 0 && playLeft > 0) {
            playStarted = System.currentTimeMillis();
            handler.postDelayed(playbackEnd, playLeft);
        }
    }

    public void pause() {
        if (playStarted != 0) {
            handler.removeCallbacks(playbackEnd);
            // Subtracts the time this segment ran: with 5000 left, a play started at t and paused
            // at t+1500 leaves 3500.
            playLeft -= System.currentTimeMillis() - playStarted;
            playStarted = 0;
        }
    }

    public void resume() {
        // With manual play, resume does not restart playback; the next tap does.
        if (loaded && autoPlay) {
            play();
        }
    }

    public void destroy() {
        // Removing every callback (a null token matches all) cancels both the load timeout and the
        // pending end of playback. Clearing loaded makes later show calls do nothing.
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }
}
