/*
 * Shows a Criteo 300x250 banner inside a FrameLayout with a countdown or skip label, an optional
 * mute toggle and an ad sound, and forwards banner events to a caller's listener. The expected
 * order is loadAd, then onAdReceived, which builds the container, then getContainer to place it,
 * then show. show runs initViews on the UI thread to add the banner and overlays, start the sound
 * and start the countdown. A loaded banner is kept in LVDOBannerPartnerHelper under the key
 * criteo_preroll, so a later loadAd from the same Activity can reuse it without a new request.
 * remainingMillis is shared by the countdown, resume and onAdClosed, and the closed flag lets the
 * close path report only once.
 */
package ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.criteo.publisher.BidResponse;
import com.criteo.publisher.BidToken;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.BannerAdUnit;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOBannerPartnerHelper;
import com.elmelia.ads.lw.R;
import com.elmelia.ads.lw.ElmeliaLogger;

/**
 * Criteo 300x250 preroll banner shown with a countdown / skip overlay,
 * an optional mute button and an ad sound.
 */
@SuppressWarnings("unused")
public class CriteoPreroll
    implements CriteoBannerAdListener
{
    /**
     * Every view, the sound player and each UI-thread post use this Activity; isActivityGone
     * checks it before work starts.
     */
    public Activity activity;
    public boolean closed;

    /**
     * Pixel size of the 300x250 dp slot; for example, density 2.0 gives 600x500.
     */
    public final int width, height;
    public final float density;

    /**
     * Full countdown length in ms; onTick combines it with startDelay to decide when skip becomes
     * active.
     */
    public long countdownMillis = 16 * 1000;
    /**
     * Time left, updated on each tick. resume restarts from it, and onAdClosed sets it to 0 so
     * resume does nothing after a close.
     */
    public long remainingMillis;

    /**
     * Milliseconds of countdown before skip becomes active; 0 means no skip, only a closing
     * countdown.
     */
    public long startDelay = 0;
    public boolean muteButtonEnabled;

    @SuppressWarnings("unused")
    public void setMuteButtonEnabled(boolean muteButtonEnabled)
    {
        this.muteButtonEnabled = muteButtonEnabled;
    }

    /**
     * Icon now shown on the mute button. The click handler compares it to decide whether to pause
     * or resume, so it also serves as the mute state.
     */
    public int volumeIcon = R.drawable.choc_volume_up_small_white_18dp;

    public CountDownTimer timer;
    public MediaPlayer player;

    public CriteoBannerView banner;
    public FrameLayout container;

    /**
     * Receives every forwarded callback. loadAd sets it, and it must be set before any callback
     * arrives.
     */
    public CriteoBannerAdListener listener;

    public TextView skipView;

    public CriteoPreroll(Activity activity)
    {
        this.activity = activity;
        density = activity.getResources().getDisplayMetrics().density;
        width = (int) (density * 300);
        height = (int) (density * 250);

        remainingMillis = countdownMillis;
    }

    /**
     * First tries the cached banner, which is reused only if its Context is this same Activity;
     * otherwise the entry is evicted. A reused banner skips the network and goes straight to
     * onAdReceived. Otherwise a bid is requested from Criteo. On success the banner loads with the
     * bid token and reports back through this object's listener methods; with no bid,
     * onAdFailedToReceive gets NO_FILL.
     */
    public void loadAd(CriteoBannerAdListener listener, String placementId)
    {

        // check cache
        try
        {
            View cachedView = LVDOBannerPartnerHelper.get("criteo_preroll");
            if (cachedView != null)
            {
                if (cachedView.getContext() != null &&
                    cachedView.getContext().equals(activity))
                {
                    ElmeliaLogger.d("CriteoPrerollAd", "BannerCache. found banner view in cache: " + cachedView + " for key: criteo_preroll");
                    banner = (CriteoBannerView) cachedView;
                    //don't redownload resources.  just update listener
                    this.listener = listener;

                    // Gives the reused view this instance's pixel size.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                    banner.setLayoutParams(layoutParams);

                    onAdReceived(banner);
                    return;
                }
                else
                {
                    ElmeliaLogger.w("CriteoPrerollAd", "BannerCache. found banner view in cache, but different original context.  view context: " + cachedView.getContext() + " current: " + activity + " for key: criteo_preroll");
                    LVDOBannerPartnerHelper.remove("criteo_preroll");
                }
            }
        }
        catch (Throwable t)
        {
            ElmeliaLogger.e("CriteoPrerollAd", "cached native ad failed: " + t);
        }

        this.listener = listener;

        BannerAdUnit bannerAdUnit = new BannerAdUnit(placementId, new AdSize(300, 250));
        banner = new CriteoBannerView(activity, bannerAdUnit);

        // style
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        banner.setLayoutParams(layoutParams);

        // load
        // request a bid for the banner
        BidResponse bidResponse = Criteo.getInstance().getBidResponse(bannerAdUnit);
        if (bidResponse.isBidSuccess())
        {
            double bid =  bidResponse.getPrice();
            BidToken bidToken = bidResponse.getBidToken();

            // This new view replaces the one made above, and this object becomes its listener, so
            // the banner's events pass through the methods below.
            banner = new CriteoBannerView(activity, bannerAdUnit);
            banner.setCriteoBannerAdListener(this);
            banner.loadAd(bidToken);
        }
        else
        {
            // bid request failed
            onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
        }

    }

    @Override
    public void onAdFailedToReceive(CriteoErrorCode code)
    {
        listener.onAdFailedToReceive(code);
    }

    /**
     * If the Activity is finishing or destroyed, nothing is reported. If the container cannot be
     * built, the listener gets NO_FILL instead of onAdReceived.
     */
    @Override
    public void onAdReceived(View view)
    {
        log("onAdFetched");

        if (isActivityGone()) return;

        // store view for reuse
        LVDOBannerPartnerHelper.put("criteo_preroll", banner);

        // create container
        try
        {
            createContainer();
        }
        catch (Throwable t)
        {
            log("onAdFetched failed to initializeViews: " + t);
            onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
            return;
        }

        listener.onAdReceived(view);

    }

    @Override
    public void onAdOpened()
    {
        listener.onAdOpened();
    }

    /**
     * A close can come from the skip click, the timer finishing, the container detaching or the
     * banner itself; closed makes sure only the first reaches the listener.
     */
    @Override
    public void onAdClosed()
    {
        if (closed) return;
        log("onAdClosed");
        closed = true;
        remainingMillis = 0;
        listener.onAdClosed();
    }

    @Override
    public void onAdLeftApplication()
    {
        listener.onAdLeftApplication();
    }

    @Override
    public void onAdClicked()
    {
        listener.onAdClicked();
    }


    // ----------------------------------------------------------------------------------------
    // ui

    public final void createContainer()
    {
        // Builds only an empty FrameLayout at the slot size; initViews adds the banner and
        // overlays later.
        container = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        container.setLayoutParams(layoutParams);
    }

    /**
     * Must run on the UI thread after onAdReceived, because that is where container is created.
     * The banner is added first so the mute button and skip label draw above it. skipView must
     * exist before startCountdown, because each tick writes to it.
     */
    public final void initViews()
    {
        // remove from lw
        LVDOBannerPartnerHelper.remove("criteo_preroll");

        // create views
        container.removeAllViews();

        container.addView(banner);

        skipView = createSkipView();
        if (muteButtonEnabled)
            addMuteButton();

        container.addView(skipView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        skipView.setLayoutParams(layoutParams);

        playSound();

        // countdown
        startCountdown();

        // detection ui
        // make sure view gets cleared when closed programmatically
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                log("onViewAttachedToWindow ");
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                log("onViewDetachedFromWindow ");
                cleanUp();
                onAdClosed();
            }
        });
    }

    /**
     * Pauses or restarts the current player; it does nothing when no player exists, for example
     * after stopSound.
     */
    public final void setSoundPaused(boolean pause)
    {
        try
        {
            if (player != null)
            {
                log("pauseSound ");
                if (pause)
                {
                    player.pause();
                }
                else
                {
                    player.start();
                }
            }
        } catch (Throwable t)
        {
            log("pauseSound failed: " + t);
        }
    }

    /**
     * Set on the skip label while skip is inactive, so it replaces any earlier listener and taps
     * do nothing.
     */
    public View.OnClickListener noOpClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

        }
    };

    public View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onAdClosed();
        }
    };

    /**
     * The button starts with the volume-up icon, matching volumeIcon's initial value, and each tap
     * flips the icon and pauses or resumes the player. The padding is larger at the top and right.
     */
    public final void addMuteButton()
    {
        if (!muteButtonEnabled)
            return;
        ImageView muteButton = (ImageView) activity.getLayoutInflater().inflate(R.layout.choc_mute_button, null, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        muteButton.setLayoutParams(layoutParams);
        muteButton.setPadding((int)(3  * density), (int)(16 * density), (int)(16  * density), (int)(3 * density));
        muteButton.setImageResource(R.drawable.choc_volume_up_small_white_18dp);
        muteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (volumeIcon == R.drawable.choc_volume_up_small_white_18dp)
                    {
                        volumeIcon = R.drawable.choc_volume_off_small_white_18dp;
                        setSoundPaused(true);
                    }
                    else
                    {
                        volumeIcon = R.drawable.choc_volume_up_small_white_18dp;
                        setSoundPaused(false);
                    }

                } catch (Throwable t)
                {

                }
                muteButton.setImageResource(volumeIcon);
            }
        });
        container.addView(muteButton);
    }

    public final TextView createSkipView()
    {
        // White 10sp text on a translucent black background; the countdown ticks set its text and
        // click listener later.
        TextView skipView = new TextView(activity);
        skipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        skipView.setTextColor(Color.parseColor("#FFFFFFFF"));
        skipView.setBackgroundColor(Color.parseColor("#AD000000"));
        skipView.setPadding(0, 0, 0, 0);
        skipView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        return skipView;
    }


    /**
     * Returns the container view for placement
     * NOTE: Call this only after onAdReceived()
     */
    @SuppressWarnings("unused")
    public View getContainer()
    {
        return container;
    }

    // ----------------------------------------------------------------------------------------
    // time

    /**
     * set the delay before the skip button is active.
     * during this delay, show "Skip in N"
     * then show "Skip" button
     */
    public void setStartDelay(long startDelay)
    {
        // For example, with the 16 s countdown and startDelay 5000, the label reads Skip in N for
        // about the first 5 s and then shows the active Skip label.
        this.startDelay = startDelay;
    }

    /**
     * resume sound and countdown if time remains
     */
    public void resume()
    {
        // After onAdClosed, remainingMillis is 0, so a closed ad is not restarted.
        if (remainingMillis > 0)
        {
            playSound();
            startCountdown();
        }
    }

    /**
     * Returns silently if the Activity is gone. Errors while building views are reported to the
     * listener as INTERNAL_ERROR.
     */
    public void show()
    {
        if (isActivityGone()) return;

        // start immediately
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    initViews();
                }
                catch (Throwable t)
                {
                    log("showAd failed: " + t);
                    onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_INTERNAL_ERROR);
                }
            }
        });
    }

    /**
     * Stops the sound and cancels the timer. Unlike cleanUp it keeps the timer reference, but
     * startCountdown cancels any old timer before making a new one.
     */
    public void release()
    {
        stopSound();
        if (timer != null)
        {
            timer.cancel();
        }
    }

    public final boolean isActivityGone()
    {
        return activity == null ||
                activity.isFinishing() ||
                activity.isDestroyed();
    }

    public void cleanUp()
    {

        log("cleanUp ");
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        stopSound();
    }

    public final void startCountdown()
    {
        if (isActivityGone()) return;

        log("startCountdown ");

        if (timer != null)
        {
            timer.cancel();
        }

        // Counts down from remainingMillis rather than countdownMillis, so after resume the timer
        // continues where it stopped; ticks come about once a second.
        timer = new CountDownTimer(remainingMillis, 1000)
        {
            public void onFinish()
            {
                // Posts the close to the UI thread; the closed flag stops a repeat if a close was
                // already reported.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onAdClosed();
                    }
                });
            }

            public void onTick(final long millisUntilFinished)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                       // Saved first, so a later resume continues from this tick.
                       remainingMillis = millisUntilFinished;

                       if (startDelay > 0)
                       {
                           // adjusted is the time left before skip becomes active. With
                           // countdownMillis 16000 and startDelay 5000, a tick at 15000 gives
                           // 15000 − 11000 = 4000, shown as Skip in 4. At 11000 adjusted reaches
                           // 0, and the active label with the close listener appears.
                           long adjusted = remainingMillis - (countdownMillis - startDelay);
                           if (adjusted <= 0)
                           {
                               // main skip button
                               skipView.setPadding((int)(3  * density), (int)(2 * density), (int)(3  * density), (int)(2 * density));
                               skipView.setText("(Ad: " + millisUntilFinished / 1000 + ") Skip >> ");
                               skipView.setOnClickListener(closeClickListener);
                           }
                           else
                           {
                               // inactive skip button
                               skipView.setText("Skip in " +  adjusted / 1000);
                               skipView.setOnClickListener(noOpClickListener);
                           }
                       }
                       else
                       {
                           // no skip, countdown only
                           skipView.setText("Closes in " + millisUntilFinished / 1000);
                       }
                    }
                });
            }
        };

        timer.start();
    }

    // ----------------------------------------------------------------------------------------
    // audio

    public final void playSound()
    {
        // Any earlier player is released first so only one plays. If creating the player throws,
        // the method returns without sound and the ad still shows.
        if (isActivityGone()) return;

        try
        {
            log("playSound ");
            stopSound();

            // create the player
            player = MediaPlayer.create(activity, LVDOAdUtil.getAdSoundResource());

            // then play after prepared
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    player.start();
                }
            });

        } catch (Throwable t)
        {
            log("playSound failed: " + t);
            return;
        }

        // Errors from start() are swallowed; the ad still shows.
        try
        {
            // create() returns the player already prepared, so it starts here
            player.start();
        }
        catch (Throwable t)
        {

        }
    }

    /**
     * Sets player to null after release, so setSoundPaused and later stopSound calls skip it.
     */
    public final void stopSound()
    {
        try
        {
            if (player != null)
            {
                log("stopSound ");
                player.pause();
                player.release();
                player = null;
            }
        } catch (Throwable t)
        {
            log("stopSound failed: " + t);
        }
    }


    // ----------------------------------------------------------------------------------------
    // util

    // logging is disabled
    public final void log(String msg)
    {
    }

}
