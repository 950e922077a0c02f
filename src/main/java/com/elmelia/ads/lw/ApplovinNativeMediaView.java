/*
 * Shows a native ad's video inside a FrameLayout, with a thumbnail image, a mute button and a
 * replay overlay, and starts or stops playback as the view scrolls past half visibility or the
 * window gains or loses focus. setUpView inflates the layout and builds the controls. Layout
 * passes feed setViewListener, whose scroll listener drives actUponViewState. That in turn calls
 * onViewActivated, which leads through autoplayVideo, createVideo, onSurfaceTextureAvailable and
 * onPrepared to playVideo, or calls onViewDeactivated, which pauses, saves the position and frees
 * the player. Playback flags on this object and the CustomViewState (mute, replay, last position,
 * tracking) are shared by all of these paths. The setters must run before setUpView.
 */
package com.elmelia.ads.lw;

import ads.banner.CustomViewState;
import ads.banner.CustomViewState.MuteState;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.elmelia.ads.lw.applovin.R;

/**
 * Acts as its own surface texture listener and media player listener, so surface, preparation,
 * completion and error callbacks all land on this one object and share its fields.
 */
public class ApplovinNativeMediaView extends FrameLayout
        implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public static final String TAG = "AppLovinMediaView";

    /**
     * Supplies the video URL, image URL and tracking URLs; most methods read it without a null
     * check.
     */
    public AppLovinNativeAd ad;
    /**
     * Outlives each MediaPlayer: onViewDeactivated frees the player but keeps the last position
     * and mute choice here, so a later player can resume from them.
     */
    public CustomViewState mCustomViewState;
    /**
     * The volume fade and the activate and deactivate callbacks are all posted through this
     * handler, so it must be set before any of them run.
     */
    public Handler uiHandler; //Used to post work to the UI thread
    /**
     * Used for its logger and its postback service, which sends the start and end tracking calls.
     */
    public AppLovinSdk sdk;
    /**
     * Set by the layout and detach listeners to the view they were added to, which is this view;
     * visibility checks measure it.
     */
    public View trackedView;//=view to be tracked
    /**
     * inflate with attachToRoot true returns the root it was given, so this refers to this view
     * itself.
     */
    public View view;// = layout inflated into this view
    /**
     * Created lazily by createVideo and stays null until then; several methods test it before use.
     */
    public VideoAspectRatioView textureView;
    public ApplovinCustomViewReplayOverlay mReplayOverlay;
    /**
     * Created when the video surface becomes available; onViewDeactivated and destroy release it
     * and set it back to null.
     */
    public MediaPlayer mediaPlayer;
    public ImageView mThumbnailView;
    /**
     * Built in code rather than taken from the layout; createVideo adds it above the video.
     */
    public ImageView mAudioControl;
    //States check over video.
    public boolean videoCreated = false;
    /**
     * Records a play request made before the player is ready; onPrepared reads it to decide
     * whether to start.
     */
    public boolean autoplayRequested;
    /**
     * Lets initializeView run its body once per cycle; onViewDeactivated clears it.
     */
    public boolean initialized = false;//this decides whether the view has been set up
    public boolean mediaPlayerPrepared; //Status of media player
    public boolean scrollListenerAdded;
    /**
     * Latches which side of the 50% line the view was last seen on, so the activate and deactivate
     * callbacks fire only when it crosses.
     */
    public boolean moreThanHalfVisible = false;  //to verify if ads > 50 or not
    public Activity mContext;

    /**
     * The constructors only pass through to FrameLayout; nothing is built until setUpView runs.
     */
    public ApplovinNativeMediaView(Context context) {
        super(context);
    }

    public ApplovinNativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplovinNativeMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public ApplovinNativeMediaView(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Call setAd, setCustomViewState, setSdk and setUiHandler first. initializeView reads ad and
     * the view state right away, and later callbacks use sdk and uiHandler.
     */
    public void setUpView(final Activity context) {
        // Stored first because initializeView uses it for the theme, dp conversion and the new
        // ImageView.
        mContext = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.applovin_native_media_view, ApplovinNativeMediaView.this, true);
        mThumbnailView = (ImageView) view.findViewById(R.id.applovin_media_image);
        mReplayOverlay = (ApplovinCustomViewReplayOverlay) view.findViewById(R.id.applovin_media_replay_overlay);
        // Reads ad and mCustomViewState right away, so both must already be set.
        initializeView();
        // Each layout pass points trackedView at this view and recomputes its visibility, because
        // the position within a scrolling parent can change between passes.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ElmeliaLogger.d(TAG, "onLayoutChange...");
                trackedView = v;
                setViewListener(v);
            }
        });

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ElmeliaLogger.d(TAG, "onViewAttachedFromWindow...");

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ElmeliaLogger.d(TAG, "onViewDetachedFromWindow...");
                trackedView = v;

            }
        });
    }


    private void initializeView() {
        if (!initialized) {
            ElmeliaLogger.d(TAG, "Replay overlay has been initialized....");
            initialized = true;
            // The theme-aware getColor overload exists only from API 23 (M); older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                setBackgroundColor(getResources().getColor(android.R.color.black, mContext.getTheme()));
            else
                setBackgroundColor(getResources().getColor(android.R.color.black));

            // When the video is cached, a frame taken from the video replaces the default
            // thumbnail.
            if (ad.isVideoPrecached())
            updateScreenshot();

            AppLovinSdkUtils.safePopulateImageView(mThumbnailView, Uri.parse(ad.getImageUrl()), AppLovinSdkUtils.dpToPx(mContext, 350));
            // Set up audio controls
            mAudioControl = new ImageView(mContext);
            // The same 20dp value serves as both width and height, so the control is a 20dp square
            // pinned to the bottom-start corner.
            int baseMargin = AppLovinSdkUtils.dpToPx(mContext, 20);
            int endMargin = AppLovinSdkUtils.dpToPx(mContext, 20);
            LayoutParams audioControlParams = new LayoutParams(baseMargin, baseMargin);
            audioControlParams.gravity = Gravity.START | Gravity.BOTTOM;
            mAudioControl.setLayoutParams(audioControlParams);
            mAudioControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleMuteState();
                }
            });

            try {
                // Starts with the muted icon whatever the stored state is; playVideo sets the icon
                // to match the state when playback begins.
                setAppropriateMuteImage(true);
            } catch (Exception e) {
                ElmeliaLogger.e(TAG, "initializeView() failed: " + e.getMessage());
            }
            ElmeliaLogger.d(TAG,"Replay overlay is visible.."+mCustomViewState.isReplay());
            // The overlay is shown only when the saved state says the video already ended and
            // awaits a replay.
            mReplayOverlay.setVisibility(mCustomViewState.isReplay() ? View.VISIBLE : View.GONE);
            mReplayOverlay.setReplayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    replay();
                }
            });

            mReplayOverlay.setLearnMoreClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ad.launchClickTarget(mContext);

                }
            });
            mReplayOverlay.inflateLayout();

        }
    }

    public void setAd(AppLovinNativeAd currentAd) {
        ad = currentAd;
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;

    }

    public void setSdk(AppLovinSdk appLovinSdk) {
        sdk = appLovinSdk;
    }

    public AppLovinSdk getSdk() {
        return sdk;
    }

    /**
     * Pauses if playing, and starts a prepared, paused player. If the player is missing or
     * unprepared, it records the request instead, so onPrepared starts playback once preparation
     * finishes.
     */
    public void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                return;
            } else if (mediaPlayerPrepared) {
                playVideo(mediaPlayer);
            }
        }

        if (!mediaPlayerPrepared) {
            autoplayRequested = true;
        }
    }

    private void setAppropriateMuteImage(boolean muted) {
        final int resId = muted ? R.drawable.applovin_card_muted : R.drawable.applovin_card_unmuted;
        AppLovinSdkUtils.safePopulateImageView(mContext, mAudioControl, resId, 50);
    }

    /**
     * Outside a ScrollView or ListView the view counts as visible without measuring and no scroll
     * listener is added, so playback there starts from other callers. Inside one, more than 50%
     * must show: 50 gives false and 51 gives true.
     */
    public void setViewListener(final View view) {
        if (view!=null) {
            final View parentView = LVDOAdUtil.getViewParent(view);
            if (!(parentView instanceof ScrollView) && !(parentView instanceof ListView)) {
                moreThanHalfVisible = true;
                ElmeliaLogger.d(TAG, "setViewListener in Applovin Mediaview"+moreThanHalfVisible);
            } else {
                int currentPercentViewed = LVDOAdUtil.getViewDisplayPercentage(view, parentView);

                moreThanHalfVisible = currentPercentViewed > 50;
                // After a configuration change the latch is reset to false before checking, so a
                // view still above 50% crosses the line again and reactivates playback.
                if (mCustomViewState.isRestoreNeeded()) {
                    mCustomViewState.setRestoreNeeded(false);
                    moreThanHalfVisible = false;
                    actUponViewState(parentView);
                }
                // Layout passes call this again and again; the scroll listener is added once.
                if (!scrollListenerAdded) {
                    scrollListenerAdded = true;
                    parentView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {

                            // A failure during one scroll event is only logged, so later scroll
                            // events still reach the check.
                            try {
                                actUponViewState(parentView);
                            } catch (Exception e) {
                                ElmeliaLogger.e(TAG, "Exception in Scrolling for applovin media view : " + e);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * trackedView must be non-null here; the layout listener sets it before setViewListener can
     * add this check. Example: scrolling from 40% to 60% activates once, 60% to 70% does nothing,
     * and 70% to 30% deactivates.
     */
    private void actUponViewState(View parentView) {
        // This acts only on a change across the 50% line. moreThanHalfVisible latches the last
        // side, so repeated scrolls on the same side do nothing.
        if (view.isShown() && LVDOAdUtil.getViewDisplayPercentage(trackedView, parentView) > 50) {

            if (!moreThanHalfVisible) {
                moreThanHalfVisible = true;
                ElmeliaLogger.d(TAG, "resumeCallback is Ad Greater Than 50 === " + moreThanHalfVisible);
                onViewActivated();
            }
        } else {

            if (moreThanHalfVisible) {
                moreThanHalfVisible = false;
                onViewDeactivated();
                ElmeliaLogger.d(TAG, "pauseCallback is Ad Greater Than 50 === " + moreThanHalfVisible);
            }
        }
    }

    /**
     * Only UNMUTED becomes MUTED; both MUTED and UNSPECIFIED become UNMUTED. The change is
     * animated.
     */
    private void toggleMuteState() {
        final MuteState newMuteState =
                mCustomViewState.getMuteState().equals(MuteState.UNMUTED) ? MuteState.MUTED : MuteState.UNMUTED;
        setMuteState(newMuteState, true);
    }

    private void notifyVideoEndUrl(int percentViewed)  {

            // The end tracking call is sent only after the start tracking call has gone out for
            // this state.
            if (mCustomViewState.isTrackingStarted()) {
                ElmeliaLogger.d(TAG, "notifyVideoEndUrl: " + percentViewed);
                // Percentages outside 0 to 100 count as 100: -5 and 120 both become 100.
                percentViewed = (percentViewed < 0 || percentViewed > 100) ? 100 : percentViewed;
                sdk.getPostbackService().dispatchPostbackAsync(ad.getVideoEndTrackingUrl(percentViewed, mCustomViewState.getTrackingPercent()), null);
                mCustomViewState.setTrackingPending(false);
            }
    }

    /**
     * Plays only when there is a video URL, the video is cached and no replay is pending. A
     * prepared, paused player starts at once. Otherwise the request is recorded and createVideo
     * builds the view, returning early if one exists, so the request waits for onPrepared.
     */
    public void autoplayVideo() {
        if (AppLovinSdkUtils.isValidString(ad.getVideoUrl()) && !mCustomViewState.isReplay() && ad.isVideoPrecached()) {
            if (mediaPlayer != null && mediaPlayerPrepared && !mediaPlayer.isPlaying()) {
                playVideo(mediaPlayer);
                return;
            } else {
                autoplayRequested = true;
                createVideo();
            }
        }
    }

    /**
     * Called when the video has finished caching. With autoplay on it tries to play now. Otherwise
     * it only records the request. sdk may still be null here, hence the check.
     */
    public void onVideoPrecached(AppLovinNativeAd ad) {
        if (sdk != null) {
            sdk.getLogger().d(TAG, "Video precache complete.");
        }
        if (mCustomViewState != null && mCustomViewState.isAutoplayEnabled()) {
            autoplayVideo();
        } else {
            autoplayRequested = true;
        }
    }

    public void playVideo(MediaPlayer player) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setBackgroundColor(getResources().getColor(android.R.color.black));
        else
            setBackgroundColor(getResources().getColor(android.R.color.black));
        mReplayOverlay.setVisibility(GONE);
        mCustomViewState.setReplay(false);
        // A null argument falls back to the current player.
        if (player == null) {
            player = mediaPlayer;
        }
        sdk.getLogger().d(TAG, "Video play requested...");
        if (AppLovinSdkUtils.isValidString(ad.getVideoUrl())) {
            // An unset mute state becomes MUTED. Setting it without animation fixes the volume
            // before start is called.
            if (mCustomViewState.getMuteState().equals(MuteState.UNSPECIFIED)) {
                setMuteState(MuteState.MUTED, false);
            } else {
                setMuteState(mCustomViewState.getMuteState(), false);
            }
            player.start();


            // Fire the video start tracking only once
            if (!mCustomViewState.isTrackingStarted()) {
                mCustomViewState.setTrackingStarted(true);
                // The start tracking flag lives in the view state, so a resumed or rebuilt player
                // does not send the start call again.
                sdk.getPostbackService().dispatchPostbackAsync(ad.getVideoStartTrackingUrl(), null);
            }

            // The mute button becomes visible as its 500 ms fade-in begins.
            final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    mAudioControl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {


                }
            });
            mAudioControl.startAnimation(fadeIn);

            // Hide the image preview if it's visible
            if (mThumbnailView.getVisibility() == View.VISIBLE) {
                final AlphaAnimation fadeImageOut = new AlphaAnimation(mThumbnailView.getAlpha(), 0.0f);
                fadeImageOut.setDuration(750);
                fadeImageOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mThumbnailView.setVisibility(View.INVISIBLE);

                    }
                });
                mThumbnailView.startAnimation(fadeImageOut);
                final AlphaAnimation fadeInVideo = new AlphaAnimation(0.0f, 1.0f);
                fadeInVideo.setDuration(500);
                if (textureView != null)
                    textureView.startAnimation(fadeInVideo);
            }
        }
    }

    /**
     * The new state is stored first, so the next toggle reads it.
     */
    private void setMuteState(final MuteState newMuteState, boolean animated) {
        mCustomViewState.setMuteState(newMuteState);
        final boolean muted = newMuteState.equals(MuteState.MUTED);

        setAppropriateMuteImage(muted);

        if (animated) {

            // Fade the volume in ten steps of 20 ms
            for (int i = 0; i < 10; i++) {
                float volume = i;
                if (muted) {
                    volume = 10 - volume;
                }
                final float targetVolume = volume / 10f;

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null)
                            mediaPlayer.setVolume(targetVolume, targetVolume);
                    }
                }, 20 * i);
            }

            // The last step at 200 ms sets the exact end volume, 0 or 1, which the ten steps never
            // reach when unmuting.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mediaPlayer != null)
                        mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
                }
            }, 200);
        } else {

            if (mediaPlayer != null) {
                mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        ElmeliaLogger.d(TAG, "onSurfaceTextureAvailable...");
        // A player is built only when none exists, so a second surface callback does not create a
        // second player.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();
                Surface surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(surface);
                ElmeliaLogger.d(TAG, "Ad VideoUrl..." + ad.getVideoUrl());
                mediaPlayer.setDataSource(mContext, Uri.parse(ad.getVideoUrl()));

                // Preparation runs asynchronously; the result arrives in onPrepared or onError.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(ApplovinNativeMediaView.this);
                mediaPlayer.setOnCompletionListener(ApplovinNativeMediaView.this);
                mediaPlayer.setOnErrorListener(ApplovinNativeMediaView.this);
            } catch (Exception ex) {
                ElmeliaLogger.e(TAG, "Unable to build media player", ex);
            }
        } else {
            ElmeliaLogger.d(TAG, "onSurfaceTextureAvailable Media player is null...");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        ElmeliaLogger.d(TAG, "onSurfaceTextureSizeChanged...");

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        ElmeliaLogger.d(TAG, "onSurfaceTextureDestroyed...");

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mediaPlayerPrepared = true;
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            // Passes the video's size to the texture view so it can match the video's aspect
            // ratio.
            textureView.setVideoSize(videoWidth, videoHeight);

            // Seek to previous position if this video has already been shown before.
            final int lastPosition = mCustomViewState.getLastPosition();
            ElmeliaLogger.d(TAG, "On prepared last position of video..." + lastPosition);
            // A saved position means playback was cut off earlier, so it resumes there whether or
            // not autoplay was requested. Example: a pause at 7300 ms seeks to 7300.
            if (lastPosition > 0) {
                mp.seekTo(lastPosition);
                playVideo(mp);
            } else if (autoplayRequested && !mCustomViewState.isReplay()) {
                playVideo(mp);
            }

        } catch (Exception ex) {
            ElmeliaLogger.e("AppLovinMediaView", "Unable to perform post-preparation setup", ex);
        }
    }


    @Override
    public void onCompletion(MediaPlayer player) {
        final int percentViewed = calculatePercentViewed(player);
        sdk.getLogger().d(TAG, "OnCompletion invoked at " + percentViewed);
        int fPercentViewed=percentViewed;
        // A result of 0 counts as the full video: 0 becomes 100, which then takes the completed
        // path.
        if(percentViewed==0)
            fPercentViewed=100;
        // Ceiling rounding means 97.2% gives 98 and counts as completed, which shows the replay
        // overlay.
        if (fPercentViewed >= 98) {
            setBackgroundColor(getResources().getColor(android.R.color.black));
            mCustomViewState.setCompleted(true);
            prepareForReplay();
        }
        notifyVideoEndUrl(fPercentViewed);


        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                mAudioControl.setVisibility(INVISIBLE);

            }
        });

        mAudioControl.startAnimation(fadeOut);

        // Set so that replay reuses this finished player instead of building a new view.
        videoCreated = true;


    }

    private void prepareForReplay() {
        // The position is reset so that a later onPrepared neither seeks nor autoplays from the
        // old spot.
        mCustomViewState.setLastPosition(0);
        mCustomViewState.setReplay(true);
        // Rebuilds the controls only if onViewDeactivated cleared the initialized flag; otherwise
        // it does nothing.
        initializeView();
        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        mReplayOverlay.setVisibility(VISIBLE);
        // A view can have only one parent. The overlay is taken out of its current parent, whose
        // other children stay, so it can be added directly to this view.
        ViewGroup parent=((ViewGroup) mReplayOverlay.getParent());
        if(parent!=null)
        {
            parent.removeView(mReplayOverlay);
        }
        addView(mReplayOverlay);
        mReplayOverlay.invalidate();
        mReplayOverlay.requestFocus();
        // Raised above the texture view, which is then hidden.
        mReplayOverlay.bringToFront();
        mReplayOverlay.startAnimation(fadeIn);
        if (textureView != null) {
            textureView.setVisibility(INVISIBLE);
        }
    }

    private int calculatePercentViewed(final MediaPlayer player) {

        final float duration = player.getDuration();

        final float currentPositionMillis = player.getCurrentPosition();
        // Float division. A 0 duration gives 0/0 = NaN, which casts to 0. Example: 14,110 ms of
        // 30,000 ms is 47.03%, whose ceiling is 48.
        final float percentComplete = (currentPositionMillis / duration) * 100.0f;

        // Ceil so that 99.85% = 100%.
        return (int) Math.ceil(percentComplete);
    }

    /**
     * Posts to the UI thread so that scroll and focus callbacks can call it; autoplayVideo then
     * decides whether to play.
     */
    public void onViewActivated() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                autoplayVideo();
            }
        });
    }

    public void onViewDeactivated() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // Only a playing player is paused and its position saved. The end call here needs
                // more than 98%, while onCompletion accepts 98 exactly.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    int lastPosition = mediaPlayer.getCurrentPosition();
                    mCustomViewState.setLastPosition(lastPosition);
                    ElmeliaLogger.d(TAG, "On View deactivated Media player has been paused at position.." + lastPosition);
                    int percentViewed = calculatePercentViewed(mediaPlayer);
                    ElmeliaLogger.d(TAG, "On View deactivated percent video viewed..." + percentViewed);
                    if (percentViewed > 98)
                        notifyVideoEndUrl(percentViewed);
                }

                // Takes a frame at the saved position, so the thumbnail shows where the video
                // stopped.
                updateScreenshot();
                if (textureView != null) {
                    final AlphaAnimation fadeInImage = new AlphaAnimation(mThumbnailView.getAlpha(), 1.0f);
                    fadeInImage.setDuration(500);
                    mThumbnailView.setVisibility(VISIBLE);
                    mThumbnailView.startAnimation(fadeInImage);
                    final AlphaAnimation fadeOutVideo = new AlphaAnimation(textureView.getAlpha(), 0.0f);
                    fadeOutVideo.setDuration(500);
                    fadeOutVideo.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                        }
                    });

                    // stop runs only while playing; reset then release frees the player from any
                    // state.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }

                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    // Clearing these flags makes the next activation rebuild the view and player,
                    // and onPrepared then seeks to the saved position.
                    mediaPlayer = null;
                    mediaPlayerPrepared = false;
                    videoCreated = false;
                    initialized = false;
                    removeAllViews();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ElmeliaLogger.d(TAG, "Orientation changed...");
        // setViewListener reads this flag on the next layout pass and rechecks visibility.
        mCustomViewState.setRestoreNeeded(true);
        // Outside replay, the player is freed and its position saved across the configuration
        // change.
        if (!mCustomViewState.isReplay())
            onViewDeactivated();

        super.onConfigurationChanged(newConfig);
    }

    public void createVideo() {

        if (AppLovinSdkUtils.isValidString(ad.getVideoUrl())) {
            // Guards against adding a second texture view and player while one exists.
            if (videoCreated) {

                return;
            }
            videoCreated = true;
            ApplovinNativeMediaView host = ApplovinNativeMediaView.this;
            textureView = new VideoAspectRatioView(mContext);
            textureView.setLayoutParams(createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            textureView.setSurfaceTextureListener(ApplovinNativeMediaView.this);
            textureView.setOnMeasureCompletionListener(new VideoAspectRatioView.OnMeasureCompletionListener() {
                @Override
                public void onMeasureCompleted(int videoViewWidth, int videoViewHeight) {
                    // Places the mute button inside the video's visible area. Example: a 1080×720
                    // host with a 1080×608 video gives a width difference of 0 and a height
                    // difference of 112, so the bottom margin is the 5dp gap plus 56 px.
                    int widthDifference = host.getWidth() - videoViewWidth;
                    int heightDifference = host.getHeight() - videoViewHeight;
                    LayoutParams params = (LayoutParams) mAudioControl.getLayoutParams();
                    int gap = AppLovinSdkUtils.dpToPx(mContext, 5);
                    params.leftMargin = gap + (widthDifference / 2);
                    params.bottomMargin = gap + (heightDifference / 2);

                }
            });
            textureView.setVisibility(VISIBLE);
            mAudioControl.setVisibility(VISIBLE);
            addView(textureView);
            bringChildToFront(textureView);
            // A view can have only one parent, so the control is detached before being added here;
            // this call removes every child of that parent, not only the control.
            ViewGroup parent=((ViewGroup) mAudioControl.getParent());
            if(parent!=null)
            {
                parent.removeAllViews();
            }

            addView(mAudioControl);
            bringChildToFront(mAudioControl);
            invalidate();
            requestLayout();
            ElmeliaLogger.d(TAG, "textureView is Available ..." + textureView.isAvailable());
            // If the surface already exists, no availability callback will come for it, so the
            // handler is called directly.
            if (textureView.isAvailable()) {
                onSurfaceTextureAvailable(textureView.getSurfaceTexture(),
                        textureView.getWidth(), textureView.getHeight());
            }
        }
    }


    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        ElmeliaLogger.w(TAG, "MediaPlayer error: (" + what + ", " + extra + ")");
        return true;
    }


    private void replay() {
        mReplayOverlay.setVisibility(INVISIBLE);
        mCustomViewState.setReplay(false);
        ElmeliaLogger.d(TAG, "videoCreated..."+videoCreated);
        // After completion the player is kept, and start plays it again from the beginning.
        // Without a view, a new one is built and the recorded request starts it once prepared.
        if (textureView!=null && videoCreated) {
            playVideo(mediaPlayer);
            textureView.setVisibility(VISIBLE);
        } else {
            autoplayRequested = true;
            replayInit();
            createVideo();
        }
    }

    /**
     * Clears the overlay and the replay flag before rebuilding, so onPrepared's replay check lets
     * the requested play through.
     */
    private void replayInit() {
        setBackgroundColor(getResources().getColor(android.R.color.black));
        mReplayOverlay.setVisibility(GONE);
        mCustomViewState.setReplay(false);
    }

    public void setCustomViewState(CustomViewState customViewState) {
        this.mCustomViewState = customViewState;
    }

    public static FrameLayout.LayoutParams createFrameParams(final int width, final int height, final int gravity) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = gravity;

        return params;
    }

    public AppLovinNativeAd getAd() {
        return ad;
    }

    public void updateScreenshot() {
        // Uses at least 200 ms: a saved position of 0 takes the frame at 200 ms, and one of 7300
        // takes it at 7300 ms. A null frame leaves the current image unchanged.
        Bitmap videoScreenshot = getVideoFrame(Math.max(200, mCustomViewState.getLastPosition()));
        if (videoScreenshot != null) {
            mThumbnailView.setImageBitmap(videoScreenshot);
            ElmeliaLogger.d(TAG, "Thumbnail fallbackImage has been replaced..");
        }
    }

    private Bitmap getVideoFrame(final int position) {
        // With no video URL there is nothing to read, so the caller keeps its image.
        if (ad.getVideoUrl() == null)
            return null;

        Bitmap retVal = null;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(mContext, Uri.parse(ad.getVideoUrl()));

            // The position is in milliseconds, the frame lookup takes microseconds.
            final Bitmap originalFrame = retriever.getFrameAtTime(position * 1000L);
            // Scale the frame to the size of the video view, once there is one.
            if (textureView == null) {
                return originalFrame;
            }
            retVal = Bitmap.createScaledBitmap(originalFrame,
                    textureView.getWidth(), textureView.getHeight(),
                    false);
            originalFrame.recycle();
        } catch (Exception ex) {
            sdk.getLogger().d(TAG, "Unable to grab video frame for: " + Uri.parse(ad.getVideoUrl()));
            ElmeliaLogger.e(TAG, "Exception : " + ex);
        } finally {
            // release() declares IOException from Android 13 (API 33) on
            try {
                retriever.release();
            } catch (java.io.IOException ex) {
                ElmeliaLogger.e(TAG, "Exception : " + ex);
            }
        }

        return retVal;
    }

    public void destroy() {
        try {
            // As in onViewDeactivated: stop only a playing player; release frees it in any state.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            mediaPlayer = null;
            removeAllViews();
        } catch (Exception ex) {
            // The sdk must be set for this logging path to run.
            sdk.getLogger().d(TAG, "Encountered exception when destroying:" + ex);
        }
    }

    /**
     * Resumes playback when the window gains focus and the tracked view is visible enough,
     * pauses it when the focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        ElmeliaLogger.d(TAG, "onWindowFocusChanged..." + hasWindowFocus + " == trackedView ..." + ((trackedView == null) ? "null" : "not null"));
        // The view needs both focus and a first layout, which sets trackedView. A pending replay
        // keeps the overlay instead of starting playback.
        if (hasWindowFocus && trackedView != null) {
            final View tempView = LVDOAdUtil.getViewParent(trackedView);
            if (!mCustomViewState.isReplay() && trackedView.isShown() && LVDOAdUtil.getViewDisplayPercentage(trackedView, tempView) > 50) {
                onViewActivated();
            }
        } else {
            // This branch also runs when focus is gained before the first layout, because
            // trackedView is still null then.
            if (!mCustomViewState.isReplay())
                onViewDeactivated();
            else
                ElmeliaLogger.d(TAG, "View is in replay state..");
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

}
