/*
 * Plays one VAST video ad inside a frame and reports its lifecycle to three optional listeners,
 * the ad's tracking URLs and, when the ad lists verification resources, an Open Measurement
 * session. Playback starts in playVastVideo, which opens the measurement session once and then
 * builds the video view; the view's prepared callback adds the skip and mute buttons and starts a
 * progress poll. Once playback passes half a second, the poll fires impressions and hands off to a
 * skip timer that ticks every half second, updating the skip countdown and firing quartile and
 * progress trackers. Completion, skip, error and detach share cancelTimers and cleanup, and
 * boolean flags keep each one-time event from firing twice.
 */
package ads.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iab.omid.library.chocolateplatform.adsession.AdEvents;
import com.iab.omid.library.chocolateplatform.adsession.AdSession;
import com.iab.omid.library.chocolateplatform.adsession.AdSessionConfiguration;
import com.iab.omid.library.chocolateplatform.adsession.AdSessionContext;
import com.iab.omid.library.chocolateplatform.adsession.Owner;
import com.iab.omid.library.chocolateplatform.adsession.Partner;
import com.iab.omid.library.chocolateplatform.adsession.video.PlayerState;
import com.iab.omid.library.chocolateplatform.adsession.video.Position;
import com.iab.omid.library.chocolateplatform.adsession.video.VastProperties;
import com.iab.omid.library.chocolateplatform.adsession.video.VideoEvents;
import com.elmelia.ads.lw.AbstractVideoAdsView;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.PrerollAdListener;
import com.elmelia.ads.lw.R;
import com.elmelia.ads.lw.Tracking;
import com.elmelia.ads.lw.VASTXmlParser;
import com.elmelia.ads.lw.VolumeChangeListener;
import com.elmelia.ads.lw.VolumeContentObserver;
import com.elmelia.ads.lw.mraid.VDOBrowserActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VastPlayerView extends FrameLayout implements AbstractVideoAdsView.AbstractVideoViewClickListener, AbstractVideoAdsView.AbstractVideoViewCompletionListener,
        AbstractVideoAdsView.AbstractVideoViewErrorListener, AbstractVideoAdsView.AbstractVideoViewPreparedListener, VolumeChangeListener {

    /**
     * Rebuilt by createVideoView on every playVastVideo call, so a resume replaces it with a new
     * instance.
     */
    public AbstractVideoAdsView videoView;
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public TextView skipButton;
    /**
     * Placement name; "inview" selects the medium rectangle size, disables skipping, starts muted
     * and suppresses fullscreen events, while "rewardvideo" also disables skipping.
     */
    public String placement;
    /**
     * Both run on background threads and push UI work through LVDOAdUtil.runOnUiThread;
     * cancelTimers nulls them so a later startSkipTimer can schedule a new skip timer.
     */
    public Timer skipTimer, progressTimer;
    public ImageView muteButton;
    /**
     * One-shot guards: impressionFired and completed are never reset, clickFired is reset on every
     * window focus gain, and isPaused stops the skip timer's ticks without cancelling it.
     */
    public boolean impressionFired, completed, clickFired, skipped, isPaused;
    public VolumeContentObserver volumeObserver;
    public PrerollAdListener adListener;
    public AdEventListener eventListener;
    public BannerAdListener bannerListener;
    public VASTXmlParser vastParser;
    /**
     * startFired and the quartile flags make each of those trackers fire at most once per
     * instance, even across resumes that rebuild the video view.
     */
    public boolean startFired, firstQuartileFired, midpointFired, thirdQuartileFired, pausedByFocus, hasVideoStarted, errored;
    /**
     * Playback position in milliseconds saved by handlePause and used by handleResume to seek the
     * rebuilt view.
     */
    public long currentPosition;
    /**
     * Last playback second handled by trackProgress; -1 lets second 0 fire on the first tick.
     */
    public long lastProgressSecond = -1;
    /**
     * -10 means no orientation has been recorded yet, so the first layout only stores the
     * orientation without firing a screen event.
     */
    public int lastOrientation = -10;
    public VastBannerView bannerView;
    /**
     * Doubles as the mute state: the muted icon means muted, and both the mute button toggle and
     * handleResume read it.
     */
    public int muteIconRes = R.drawable.choc_volume_up_large_white_18dp;
    public AdSession adSession;
    public AdEvents adEvents;
    public VideoEvents videoEvents;
    /**
     * Volume as a fraction with one decimal, passed to the measurement session at start and on
     * volume changes.
     */
    public double adVolume;
    public AdTrackingListener settingsListener;

    /**
     * Sets layout parameters by placement, registers the system settings observer for volume
     * changes, and adjusts the parser's skip offset; no listener can be set yet, so the settings
     * listener check here never fires and setSettingsListener sends those values instead.
     */
    public VastPlayerView(Context context, VASTXmlParser xmlParser, String placementValue) {
        super(context);

        if (placementValue.equals("inview")) {
            this.setLayoutParams(createMediumRectParams());
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.setLayoutParams(layoutParams);
        }

        this.placement = placementValue;
        this.vastParser = xmlParser;
        ChocolateLogger.i("VASTPlayer", "VASTPlayer constructed");

        // Registered on the application context's resolver, so cleanup or a focus loss has to
        // unregister it or it keeps calling onVolumeChange.
        volumeObserver = new VolumeContentObserver(getContext(), new Handler(), this);
        getContext().getApplicationContext().getContentResolver()
                .registerContentObserver(
                        Settings.System.CONTENT_URI,
                        true,
                        volumeObserver);

        int adPriorityLevel = xmlParser.getPriorityLevel();
        float adPriceInVast = xmlParser.getPrice();

        if (settingsListener != null) {
            settingsListener.onPriorityParsed(adPriorityLevel);
            settingsListener.onPriceParsed(adPriceInVast);
        }

        // A null skip offset makes onPrepared skip adding the skip button for these two
        // placements.
        if (placementValue.equals("inview") || placementValue.equals("rewardvideo")) {
            xmlParser.setSkipOffset(null);
        } else {
            if (TextUtils.isEmpty(xmlParser.getSkipOffset())) {
                xmlParser.setSkipOffset("");
            }
        }
    }

    /**
     * Multiplies the ad size's dp width and height by screen density; at density 2.0, a 300 by 250
     * size becomes 600 by 500 pixels, truncated to int.
     */
    public final RelativeLayout.LayoutParams createMediumRectParams() {
        float dpi = getResources().getDisplayMetrics().density;
        float widthInPx = LVDOAdSize.MEDIUM_RECT_300_250.getWidth() * dpi;
        float heightInPx = LVDOAdSize.MEDIUM_RECT_300_250.getHeight() * dpi;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) widthInPx, (int) heightInPx);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return layoutParams;
    }

    /**
     * Runs when the user taps an enabled skip button: stops the timers first so no tick can redraw
     * the removed button, fires the close and skip trackers (12 and 13), clears the views and
     * reports completion to all three listeners.
     */
    public final void dismiss() {
        cancelTimers();

        // Setting skipped makes onWindowFocusChanged ignore later focus changes, so the dismissed
        // video is never resumed.
        skipped = true;
        fireEventTracker(12, "close");
        fireEventTracker(13, "skip");

        if (skipButton != null) {
            removeView(skipButton);
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.stop();
        }
        removeAllViews();
        if (adListener != null) {
            adListener.onPrerollAdCompleted(VastPlayerView.this);
        }
        if (eventListener != null) {
            eventListener.onAdCompleted(null);
        }
        if (bannerListener != null) {
            bannerListener.onAdCompleted(bannerView);
        }
    }

    /**
     * Videoevents is nulled with the session, so fireEventTracker's measurement branch, which
     * needs both, stops after finish, and a second call from cleanup does nothing.
     */
    public final void finishAdSession() {
        try {
            if (adSession != null) {
                adSession.finish();
                adSession = null;
                videoEvents = null;
            }
        } catch (Throwable e) {
            ChocolateLogger.e("VASTPlayer", "cleanup adSession.finish", e);
        }
    }

    /**
     * Nulling each timer lets startSkipTimer schedule a fresh one and keeps repeated calls from
     * dismiss, onError and cleanup harmless.
     */
    public final void cancelTimers() {
        try {
            if (skipTimer != null) {
                skipTimer.cancel();
                skipTimer = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Throwable e) {
            ChocolateLogger.e("VASTPlayer", "", e);
        }
    }

    /**
     * Sends the impression once per instance: GETs every impression URL, starts the measurement
     * video events with duration and volume, records the impression and tells the event listener
     * the ad is shown.
     */
    public final void fireImpressions() {
        ChocolateLogger.i("VASTPlayer", "Start calling impression tracker");
        if (!impressionFired) {

            // Set before any work so a throw below or a second call after a resume cannot send
            // impressions again.
            impressionFired = true;

            if (vastParser != null) {

                // fire tracking events
                List<String> impressionUrls = vastParser.getImpressions();

                if (impressionUrls != null) {
                    ChocolateLogger.i("VASTPlayer", "list size: " + impressionUrls.size());
                    for (String url : impressionUrls) {
                        LVDOAdUtil.executeHttpGet(url, "chocolate", null);
                    }
                }

                try {
                    if (videoEvents != null) {
                        // the measurement session takes the duration in seconds
                        videoEvents.start(videoView.getDuration() / 1000f, (float) adVolume);
                        ChocolateLogger.i("VASTPlayer", "videoEvents.start" +
                                "  adVolume: " + adVolume + " duration: " + videoView.getDuration());
                    }
                } catch (Throwable e) {
                    ChocolateLogger.e("VASTPlayer", "executeImpressionTracker videoEvents.start", e);
                }

                try {
                    if (adEvents != null) {
                        adEvents.impressionOccurred();
                    }
                } catch (Exception e) {
                    ChocolateLogger.e("VASTPlayer", "executeImpressionTracker adEvents.impressionOccurred", e);
                }
            }

            // Runs even without a parser, so the event listener learns the ad was shown whenever
            // this method first runs.
            if (eventListener != null) {
                eventListener.onAdShown(null);
            }
        }
    }

    /**
     * Click trackers go out once until clickFired is cleared, which happens on the next window
     * focus gain.
     */
    public final void fireClickTrackers() {
        if (!clickFired) {
            clickFired = true;
            ChocolateLogger.i("VASTPlayer", "Start calling click tracker");
            if (vastParser != null) {
                // fire tracking events
                List<String> clickTrackingUrls = vastParser.getClickTrackingUrls();
                String[] urls = new String[clickTrackingUrls.size()];
                clickTrackingUrls.toArray(urls);
                new TrackingSender(getContext()).sendUrls(urls);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ChocolateLogger.i("VASTPlayer", " onAttachedToWindow");
    }

    /**
     * Only a click URL starting with http counts as a click; otherwise no trackers, callbacks or
     * browser open.
     */
    @Override
    public void onClick(View v) {
        if (!LVDOAdUtil.startsWithHttp(vastParser.getVideoClickUrl())) {
            return;
        }

        fireClickTrackers();

        if (adListener != null) {
            adListener.onPrerollAdClicked(VastPlayerView.this);
        }
        if (eventListener != null) {
            eventListener.onAdClicked(null);
        }
        if (bannerListener != null) {
            bannerListener.onAdClicked(bannerView);
        }

        try {
            ChocolateLogger.i("VASTPlayer", "LVDOConstants.URL_EXTRA: " + vastParser.getVideoClickUrl());
            Intent i = new Intent(getContext(), VDOBrowserActivity.class);

            // In test mode a fixed page opens instead of the ad's click URL.
            if (Chocolate.isTestModeEnabled()) {
                i.putExtra("extra_url", "https://foxnews.com/");
            } else {
                i.putExtra("extra_url", "" + vastParser.getVideoClickUrl());
            }

            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            ChocolateLogger.e("VASTPlayer", "BrowserActivity must be define in Manifest file" + e);
            Uri uri = Uri.parse(vastParser.getVideoClickUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }

    /**
     * Each teardown step has its own try block so a failure in one still lets the listeners hear
     * about completion.
     */
    @Override
    public void onCompletion() {
        ChocolateLogger.i("VASTPlayer", " onCompletion...");
        try {
            // The completed flag keeps the complete tracker and session finish to a single run and
            // also blocks later focus-driven resume.
            if (!completed) {
                completed = true;
                fireEventTracker(6, "complete");
                finishAdSession();
            }
        } catch (Exception e) {
            ChocolateLogger.w("VASTPlayer", "onCompletion.1: " + e);
        }
        try {
            if (skipButton != null) {
                removeView(skipButton);
            }
        } catch (Exception e) {
            ChocolateLogger.w("VASTPlayer", "onCompletion.2: " + e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            ChocolateLogger.w("VASTPlayer", "onCompletion.3: " + e);
        }
        try {
            if (adListener != null) {
                adListener.onPrerollAdCompleted(VastPlayerView.this);
            }
        } catch (Exception e) {
            ChocolateLogger.w("VASTPlayer", "onCompletion.4: " + e);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                ChocolateLogger.w("VASTPlayer", "onCompletion.5: " + e);
            }
        }
        cleanup();

        if (eventListener != null) {
            eventListener.onAdCompleted(null);
        }
        if (bannerListener != null) {
            bannerListener.onAdCompleted(bannerView);
        }
    }

    /**
     * Detaching releases the timers, session, player and volume observer, so a view removed
     * mid-play stops tracking.
     */
    @Override
    public void onDetachedFromWindow() {
        ChocolateLogger.i("VASTPlayer", " onDetachedFromWindow");
        super.onDetachedFromWindow();
        cleanup();
    }

    /**
     * Cancels the timers, removes the views and reports failure to the preroll and event
     * listeners; the banner listener hears nothing here.
     */
    @Override
    public boolean onError(Exception exception) {
        ChocolateLogger.e("VASTPlayer", "Playback failed for Ad: error..");

        cancelTimers();

        // Errored blocks onWindowFocusChanged from pausing or resuming the failed video.
        errored = true;
        try {
            if (videoView != null) {
                videoView.stop();
            }
        } catch (Exception e) {
            ChocolateLogger.w("VASTPlayer", "onError.1: " + e);
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            ChocolateLogger.w("VASTPlayer", "onError.2: " + e);
        }
        try {
            if (adListener != null) {
                adListener.onPrerollAdShownError(VastPlayerView.this);
            }
        } catch (Exception e) {
            ChocolateLogger.w("VASTPlayer", "onError.3: " + e);
        }
        try {
            if (eventListener != null) {
                eventListener.onAdFailed(null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        } catch (Exception e) {
            ChocolateLogger.w("VASTPlayer", "onError.4: " + e);
        }

        return true;
    }

    /**
     * Reports fullscreen or normal player state to measurement and trackers when orientation
     * changes between layouts, only while a measurement session exists.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            if (videoEvents != null) {
                // Inview ads never report fullscreen or normal screen changes.
                if (placement.equals("inview")) {
                    return;
                }

                if (lastOrientation != getContext().getResources().getConfiguration().orientation) {
                    // A change from the -10 start value only records the orientation; later
                    // changes fire 16 for portrait and 11 otherwise.
                    if (lastOrientation != -10) {
                        if (isPortrait()) {
                            fireEventTracker(16, "normalScreen");
                        } else {
                            fireEventTracker(11, "fullscreen");
                        }
                    }
                    lastOrientation = getContext().getResources().getConfiguration().orientation;
                }
            }
        } catch (Throwable e) {
            ChocolateLogger.e("VASTPlayer", "onLayout", e);
        }
    }

    /**
     * Stores the starting volume for the measurement start event sent by fireImpressions.
     */
    @Override
    public void onPrepared(int mediaVolume) {
        float currentVolume = mediaVolume;
        float maxVolume = 15.0F;

        // A media volume of 7 gives 7 / 15 = 0.466..., rounded half up to 0.5.
        this.adVolume = roundToOneDecimal(currentVolume / maxVolume);
        ChocolateLogger.i("VASTPlayer", "onPrepared adVolume: " + adVolume);
    }

    /**
     * Recomputes adVolume the same way as onPrepared, then sends it through tracker 15.
     */
    @Override
    public void onVolumeChange(int volume) {
        float currentVolume = volume;
        float maxVolume = 15.0F;
        this.adVolume = roundToOneDecimal(currentVolume / maxVolume);

        fireEventTracker(15, "volumeChanged");
    }

    /**
     * Pauses playback on focus loss and resumes it on regain unless the ad was skipped, completed
     * or errored; pausedByFocus ensures only a pause made here is undone here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        ChocolateLogger.i("VASTPlayer", "onWindowFocusChanged hasWindowFocus: " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
        if (!skipped) {
            if (hasWindowFocus) {
                // Resume runs only after a focus-driven pause, so gaining focus the first time
                // does not fire a resume event.
                if (videoView != null && pausedByFocus && !completed && !errored) {
                    ChocolateLogger.i("VASTPlayer", " Resume currentPosition : " + currentPosition);
                    pausedByFocus = false;

                    if (!videoView.isPlaying()) {
                        videoView.start();
                        videoView.getView().requestFocus();
                    }

                    if (volumeObserver != null) {
                        getContext().getApplicationContext().getContentResolver()
                                .registerContentObserver(
                                        Settings.System.CONTENT_URI,
                                        true,
                                        volumeObserver);
                    }
                    fireEventTracker(10, "resume");
                }
            } else {
                // The pause event is fired on focus loss even if the view had already stopped
                // playing.
                if (videoView != null && !completed && !errored) {
                    ChocolateLogger.i("VASTPlayer", "Pause currentPosition : " + videoView.getCurrentPosition());
                    pausedByFocus = true;
                    fireEventTracker(9, "pause");

                    if (videoView.isPlaying()) {
                        try {
                            videoView.pause();
                        } catch (Throwable e) {
                            ChocolateLogger.e("VASTPlayer", "", e);
                        }
                    }

                    // the observer is kept so that it can be registered again on resume
                    if (volumeObserver != null) {
                        getContext().getApplicationContext().getContentResolver()
                                .unregisterContentObserver(volumeObserver);
                    }
                }
            }
        } else {
            ChocolateLogger.i("VASTPlayer", "Video has been skipped...");
        }

        // Regaining focus, such as returning from the click browser, re-arms the click trackers
        // for the next click.
        if (hasWindowFocus) {
            clickFired = false;
        }
    }

    /**
     * Polls every 250 ms from the first prepare; the first tick beyond 499 ms of playback cancels
     * the poll and moves impression firing and skip timer start onto the UI thread.
     */
    public final void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Waiting until playback passes 499 ms means impressions go out only once the
                // video is actually playing.
                if (videoView != null && videoView.getCurrentPosition() > 499L) {
                    try {
                        // cancel initial timer
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                    } catch (Exception e) {
                        ChocolateLogger.w("VASTPlayer", "", e);
                    }

                    LVDOAdUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // track impressions after first progress tracker fires; a resume,
                            // which prepares the video again, does not show the ad again
                            boolean firstShow = !impressionFired;
                            fireImpressions();

                            if (adListener != null && firstShow) {
                                adListener.onPrerollAdShown(VastPlayerView.this);
                            }

                            if (skipButton != null) {
                                skipButton.bringToFront();
                            }
                            // The duration in ms is cast to int and divided by 1000, so 30500 ms
                            // becomes 30 seconds.
                            int durationSeconds = (int) videoView.getDuration() / 1000;
                            ChocolateLogger.i("VASTPlayer", "Video ad playing? " + videoView.isPlaying() + "  curr pos: " + videoView.getCurrentPosition());
                            startSkipTimer(durationSeconds);
                        }
                    });
                }
            }
        }, 0L, 250L);
    }

    /**
     * Places the mute button at the top left, marks it as a friendly obstruction for measurement
     * and sets the starting mute state.
     */
    public final void addMuteButton() {
        // Each prepare adds the button, so the one of an earlier prepare goes first.
        if (muteButton != null) {
            removeView(muteButton);
        }
        muteButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.choc_mute_button, null, false);
        FrameLayout.LayoutParams muteButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        muteButton.setLayoutParams(muteButtonParams);

        addView(muteButton);

        if (adSession != null) {
            adSession.addFriendlyObstruction(muteButton);
        }

        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: if the icon shows unmuted, the click mutes, and the reverse.
                setMuted(muteIconRes == R.drawable.choc_volume_up_large_white_18dp);
            }
        });

        // Only inview placements start muted; every prepare, including after a resume, resets the
        // state this way.
        setMuted(placement.equals("inview"));
    }

    public final boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Starts the half-second ticker once per instance while skipTimer is null, and fires the start
     * tracker the first time; a zero-second duration starts nothing.
     */
    public final void startSkipTimer(final int durationSeconds) {
        // Converts the parser's skip offset against the whole-second duration; for example, an
        // offset of 5 seconds on a 30-second video gives 5.
        final int skipOffset = vastParser.convertProgressOffsetToSeconds((int) videoView.getDuration() / 1000, vastParser.getSkipOffset());
        if (durationSeconds > 0 && skipTimer == null) {

            // fire start event tracker
            if (!startFired) {
                startFired = true;
                fireEventTracker(2, "start");
            }

            skipTimer = new Timer();
            skipTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {

                        // While paused by handlePause, ticks do nothing but the timer keeps
                        // running, so resume needs no new timer.
                        if (isPaused) {
                            return;
                        }

                        final long skipTime = videoView.getCurrentPosition() / 1000L;
                        LVDOAdUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (skipButton != null) {
                                        skipButton.bringToFront();
                                        // With skipOffset 5 and playback at second 2, the button
                                        // reads "Skip in 3"; from second 5 on, it reads "Skip" and
                                        // tapping it calls dismiss.
                                        if (skipTime < skipOffset) {
                                            skipButton.setText(getResourceString(R.string.chocolate_skip_in, "Skip in") + " " + (skipOffset - skipTime));
                                        } else {
                                            skipButton.setText(getResourceString(R.string.chocolate_skip, "Skip"));
                                            skipButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dismiss();
                                                }
                                            });
                                        }
                                        skipButton.setVisibility(VISIBLE);
                                    }

                                    trackQuartiles(skipTime, durationSeconds);
                                } catch (Exception e) {
                                    ChocolateLogger.e("VASTPlayer", "skipTimer failed: ", e);
                                }
                            }
                        });
                        // Stops both timers one second before the end, so a 30-second video stops
                        // ticking at second 29; completion trackers come from onCompletion.
                        if (skipTime >= (durationSeconds - 1)) {
                            cancelTimers();
                        }
                    } catch (Exception e) {
                        ChocolateLogger.e("VASTPlayer", "startSkipTimer() failed", e);
                    }
                }
            }, 0L, 500L);
        }
    }

    // Fires the progress trackers (event 14) whose offset matches the current playback second.
    public final void trackProgress(long currentDuration, int duration) {

        if (vastParser == null) {
            return;
        }
        // The skip timer ticks twice a second, so a second's trackers fire on its first tick only.
        if (currentDuration == lastProgressSecond) {
            return;
        }
        lastProgressSecond = currentDuration;

        // Only entries with event index 14 are checked, each against its own offset converted to
        // seconds.
        for (Tracking tr : vastParser.getTrackings()) {
            int eventIndex = tr.getEventIndex();
            switch (eventIndex) {
                case 14:
                    if (currentDuration == vastParser.convertProgressOffsetToSeconds(duration, tr.getOffset())) {
                        ChocolateLogger.i("VASTPlayer", "Progress Tracker : " + tr.getUrl());
                        new TrackingSender(getContext()).sendUrl(tr.getUrl());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pauses and resumes without firing pause or resume trackers, unlike onWindowFocusChanged.
     */
    public void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            ChocolateLogger.i("VASTPlayer", " pauseActiveVideo");
            videoView.pause();
        }
    }

    public void resumeVideo() {
        if (videoView != null && !videoView.isPlaying()) {
            ChocolateLogger.i("VASTPlayer", " resumeActiveVideo");
            videoView.start();
        }
    }

    public boolean isVideoPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * Recreates the video view at the saved position because the old view is removed instead of
     * restarted; does nothing before the first playVastVideo.
     */
    public void handleResume() {
        ChocolateLogger.i("VASTPlayer", " onResume currentPosition: " + currentPosition + " " + videoView + " hasVideoStarted: " + hasVideoStarted);
        if (!hasVideoStarted) {
            return;
        }

        try {
            boolean shouldMuteAdVideo;


            if (videoView != null) {
                // The old view is removed before playVastVideo adds the new one, so only one video
                // view is in the frame.
                removeView(videoView.getView());

                playVastVideo(currentPosition);
                // The icon resource still holds the choice made before the pause; if it shows
                // muted, the new view is muted again after 100 ms.
                shouldMuteAdVideo = muteIconRes == R.drawable.choc_volume_off_large_white_18dp;
                if (shouldMuteAdVideo) {
                    LVDOAdUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setMuted(true);
                        }
                    }, 100L);
                    ChocolateLogger.i("VASTPlayer", " onResume currentPosition: " + currentPosition + " Should be muted");
                } else {
                    ChocolateLogger.i("VASTPlayer", " onResume currentPosition: " + currentPosition + " Should not be muted");
                }
            }
        } catch (Exception e) {
            ChocolateLogger.e("VASTPlayer", "onResume", e);
        }
        isPaused = false;
    }

    /**
     * Saves the playback position for handleResume and sets isPaused so skip timer ticks stop
     * counting.
     */
    public void handlePause() {
        ChocolateLogger.i("VASTPlayer", " onPause currentPosition: " + currentPosition + " " + videoView + " hasVideoStarted: " + hasVideoStarted);
        if (videoView != null) {
            try {
                currentPosition = videoView.getCurrentPosition();
            } catch (Exception e) {
                ChocolateLogger.e("VASTPlayer", "onPause", e);
            }
        }
        isPaused = true;
    }

    public final boolean hasVerifications() {
        return vastParser != null && vastParser.getVerificationResources().size() > 0;
    }

    /**
     * Builds a native measurement session only when the parser lists verification resources;
     * failures are logged and playback continues, with later measurement calls skipped wherever
     * the fields stayed null.
     */
    public final void startOmSession() {
        if (!hasVerifications()) {
            return;
        }
        try {
            Partner partner = Partner.createPartner("Chocolateplatform", "2.8.11");
            String omSdkJS = LVDOAdUtil.getStringFromAssets(getContext(), "");
            AdSessionContext adSessionContext = AdSessionContext.createNativeAdSessionContext(partner,
                    omSdkJS, vastParser.toVerificationScriptResources(), "");
            // Native owners for both impressions and video events; the false argument is the
            // session's isolate verification scripts flag.
            AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false);
            adSession = AdSession.createAdSession(config, adSessionContext);
            adEvents = AdEvents.createAdEvents(adSession);
            videoEvents = VideoEvents.createVideoEvents(adSession);
            adSession.start();

            // Declares the video as skippable with a 0 skip offset, autoplaying and standalone.
            VastProperties props = VastProperties.createVastPropertiesForSkippableVideo(0.0f, true, Position.STANDALONE);
            videoEvents.loaded(props);
            ChocolateLogger.i("VASTPlayer", "startOMSession success");
        } catch (Exception e) {
            ChocolateLogger.e("VASTPlayer", "startOMSession failed", e);
        }
    }

    /**
     * Runs on every prepare of a video view, including the ones rebuilt by handleResume.
     */
    @Override
    public void onPrepared() {
        // The skip button is inflated once and kept across resumes; the null check stops a
        // duplicate on later prepares.
        if (!TextUtils.isEmpty(vastParser.getSkipOffset())) {
            if (skipButton == null) {
                skipButton = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.choc_skip_button, null, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
                skipButton.setLayoutParams(params);

                addView(skipButton);

                if (adSession != null) {
                    adSession.addFriendlyObstruction(skipButton);
                }
            }
        }
        // The mute button is replaced on every prepare.
        addMuteButton();
        ChocolateLogger.i("VASTPlayer", " mAdVideoView onPrepared()  playing: " + videoView.isPlaying() + "  curr pos: " + videoView.getCurrentPosition());
        // A new poll starts on each prepare; impressionFired and firstShow keep a resume from
        // reporting the ad as shown again.
        startProgressTimer();
    }

    // Reports the event to the OM session, then fires the VAST tracking URLs registered for it.
    public final void fireEventTracker(int index, String eventStr) {
        if (videoEvents != null && adSession != null) {
            try {
                // Only the events listed here go to measurement; other indexes, such as 2 start
                // and 12 close, only fire tracking URLs, and the measurement start comes from
                // fireImpressions.
                switch (index) {
                    case 6:
                        videoEvents.complete();
                        ChocolateLogger.i("VASTPlayer", " videoEvents.complete");
                        break;
                    case 3:
                        videoEvents.firstQuartile();
                        ChocolateLogger.i("VASTPlayer", "videoEvents.firstQuartile");
                        break;
                    case 4:
                        videoEvents.midpoint();
                        ChocolateLogger.i("VASTPlayer", "videoEvents.midpoint");
                        break;
                    case 5:
                        videoEvents.thirdQuartile();
                        ChocolateLogger.i("VASTPlayer", "videoEvents.thirdQuartile");
                        break;
                    case 13:
                        videoEvents.skipped();
                        ChocolateLogger.i("VASTPlayer", "videoEvents.skipped");
                        break;
                    case 15:
                        videoEvents.volumeChange((float) adVolume);
                        ChocolateLogger.i("VASTPlayer", " videoEvents.volumeChange adVolume: " + adVolume);
                        break;
                    case 11:
                        videoEvents.playerStateChange(PlayerState.FULLSCREEN);
                        ChocolateLogger.i("VASTPlayer", " videoEvents.playerStateChange fullscreen");
                        break;
                    case 16:
                        videoEvents.playerStateChange(PlayerState.NORMAL);
                        ChocolateLogger.i("VASTPlayer", " videoEvents.playerStateChange normal screen");
                        break;
                    case 9:
                        videoEvents.pause();
                        ChocolateLogger.i("VASTPlayer", "videoEvents.pause (onPause)");
                        break;
                    case 10:
                        videoEvents.resume();
                        ChocolateLogger.i("VASTPlayer", "videoEvents.resume (onResume)");
                        break;
                }
            } catch (Throwable e) {
                ChocolateLogger.e("VASTPlayer", "executeEventTracker failed", e);
            }
        }

        if (vastParser != null) {
            try {
                List<String> eventTrackers = vastParser.getTrackingUrlsByEvent(index);

                // With no URLs for the event, nothing is sent and the missing event is logged.
                if (eventTrackers.size() == 0) {
                    ChocolateLogger.i("VASTPlayer", "executeEventTracker. no corresponding event " + eventStr);
                    return;
                }

                String[] urls = new String[eventTrackers.size()];
                eventTrackers.toArray(urls);
                new TrackingSender(getContext()).sendUrls(urls);

                ChocolateLogger.i("VASTPlayer", "executeEventTracker. event " + eventStr);
            } catch (Exception e) {
                ChocolateLogger.i("VASTPlayer", "executeEventTracker : " + e);
            }
        }
    }

    /**
     * Falls back to the given text when the resource lookup throws.
     */
    public final String getResourceString(int resId, String defaultString) {
        try {
            return getResources().getString(resId);
        } catch (Throwable e) {
            ChocolateLogger.e("VASTPlayer", "", e);
            return defaultString;
        }
    }

    /**
     * Thresholds use integer division; for a 30-second video, the first quartile fires at second
     * 7, the midpoint at 15 and the third quartile at 22.
     */
    public final void trackQuartiles(final long currentDuration, int duration) {
        // fire first quartile
        if (currentDuration >= (duration / 4) && !firstQuartileFired) {
            ChocolateLogger.i("VASTPlayer", "executeQuartileTracker start first q");
            firstQuartileFired = true;
            fireEventTracker(3, "First Quartile");
        }

        // fire midpoint
        if (currentDuration >= (duration / 2) && !midpointFired) {
            ChocolateLogger.i("VASTPlayer", "executeQuartileTracker start midpoint");
            midpointFired = true;
            fireEventTracker(4, "mid point");
        }

        // fire third quartile
        if (currentDuration >= ((duration * 3) / 4) && !thirdQuartileFired) {
            ChocolateLogger.i("VASTPlayer", "executeQuartileTracker start third q");
            thirdQuartileFired = true;
            fireEventTracker(5, "Third Quartile");
        }

        // fire progress tracking event
        trackProgress(currentDuration, duration);
    }

    public void setAdListener(PrerollAdListener listener) {
        this.adListener = listener;
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setBannerListener(BannerAdListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Must run on the UI thread because it adds views; the measurement session opens only on the
     * first call, and each call builds a new video view and starts it.
     */
    public void playVastVideo(long pos) {
        // The session starts before createVideoView, so the new view can be registered with it.
        if (!hasVideoStarted) {
            startOmSession();
        }
        hasVideoStarted = true;
        String videoPath = vastParser.getMediaFileUrl();
        createVideoView(videoPath);

        // Position 0 starts from the beginning without seeking; handleResume passes the saved
        // position in ms.
        if (pos > 0L) {
            videoView.seekTo(pos);
        }

        videoView.start();

        ChocolateLogger.i("VASTPlayer", "  VASTPlayer playVastVideoAd position: " + pos);
    }

    /**
     * Builds the video view, connects this object as its click, prepare, completion and error
     * listener, and adds it to the frame.
     */
    public final void createVideoView(String videoPath) {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        videoView = AbstractVideoAdsView.create(getContext());
        videoView.getView().setLayoutParams(layoutParams);
        videoView.setDataSource(videoPath);
        addView(videoView.getView());
        videoView.setClickListener(this);
        videoView.setPreparedListener(this);
        videoView.setCompletionListener(this);
        videoView.setErrorListener(this);

        // Registration is needed for measurement to track the view's visibility; with no session
        // the view plays untracked.
        if (adSession != null) {
            adSession.registerAdView(videoView.getView());
            ChocolateLogger.i("VASTPlayer", "adSession.registerAdView");
        }
    }

    /**
     * Returns the position saved by the last handlePause, not the live playback position.
     */
    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setSettingsListener(AdTrackingListener settingsListener) {
        this.settingsListener = settingsListener;
        // The constructor ran before any listener could be set, so the parsed values go out here.
        if (settingsListener != null) {
            settingsListener.onPriorityParsed(vastParser.getPriorityLevel());
            settingsListener.onPriceParsed(vastParser.getPrice());
        }
    }

    /**
     * Shared teardown for onCompletion and onDetachedFromWindow; each step guards against state
     * already cleared, so running it twice is harmless.
     */
    public void cleanup() {
        cancelTimers();
        finishAdSession();
        // release() frees the player in any state, even one stop() refused
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if (volumeObserver != null) {
            try {
                getContext().getApplicationContext().getContentResolver()
                        .unregisterContentObserver(volumeObserver);
            } catch (Throwable e) {
                ChocolateLogger.e("VASTPlayer", "cleanup()", e);
            }
        }

        if (videoView != null) {
            try {
                videoView.stop();
            } catch (Throwable th) {
                ChocolateLogger.e("VASTPlayer", "cleanup()", th);
            }
        }
    }

    /**
     * BigDecimal.valueOf uses the double's decimal string form, so 0.25 rounds half up to 0.3.
     */
    public final double roundToOneDecimal(double val) {
        return BigDecimal.valueOf(val).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void setBannerView(VastBannerView bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Needs both videoView and muteButton to exist, so it is only called after addMuteButton has
     * run on a prepared view.
     */
    public final void setMuted(boolean mute) {
        if (mute) {
            videoView.mute();
            muteIconRes = R.drawable.choc_volume_off_large_white_18dp;
        } else {
            videoView.unmute();
            muteIconRes = R.drawable.choc_volume_up_large_white_18dp;
        }
        muteButton.setImageResource(muteIconRes);
    }
}
