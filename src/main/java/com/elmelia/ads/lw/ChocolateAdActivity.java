/*
 * Shows one full-screen video ad, chosen in onCreate from the intent extras: a VPAID ad goes to an
 * EndCardView fed with a string, and any other ad goes to a VastPlayerView fed with a parcelable
 * VASTXmlParser. The outcome is reported as local broadcasts on the
 * com.elmelia.ads.lw.CHOCOLATE_BROADCAST action, with a reason string of "Load", "Click", "Close"
 * or "Fail". Pause, resume and destroy are passed on to whichever player was built. For rewarded
 * ads, the back button is ignored until a timer sets isDeadScreen.
 */
package com.elmelia.ads.lw;

import ads.banner.InterstitialController;
import ads.banner.AdEventListener;
import ads.banner.VastPlayerView;
import ads.banner.EndCardView;
import ads.banner.AdSessionConfig;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Full-screen activity that plays VAST or VPAID video ads and reports their events
 * through local broadcasts.
 *
 */
public class ChocolateAdActivity extends Activity implements EndCardView.EndCardListener {

    public static final String TAG = "ChocolateAdActivity";
    /**
     * Delay in milliseconds (11 seconds) before a rewarded VPAID ad may be closed with the back
     * button.
     */
    public static final int DEADSCREEN_TIMEOUT = 11000;
    public AdEventListener listener;
    public VastPlayerView vastPlayer;
    public EndCardView vpaidPlayer;
    public RelativeLayout mLayout;
    /**
     * Only one of vastData and vpaidData is set, depending on isVpaid; the other stays null.
     */
    public VASTXmlParser vastData;
    public String vpaidData;
    public boolean isVpaid;
    public boolean isRewarded;
    public boolean isDeadScreen;

    /**
     * The broadcast goes out before finish(), and overridePendingTransition(0, 0) removes the exit
     * animation.
     */
    private void closeAdActivityWithReason(String reason) {
        sendBroadCastWithReason(reason);
        finish();
        overridePendingTransition(0, 0);
    }

    private void loadVASTAd() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mLayout = new RelativeLayout(this);
        mLayout.setLayoutParams(layoutParams);
        mLayout.setBackgroundColor(Color.BLACK);
        setContentView(mLayout);
        // A failed ad and a closed ad both reach receivers as "Close"; only a throw from the
        // player setup below sends "Fail".
        listener = new AdEventListener() {
            @Override
            public void onAdStarted(InterstitialController controller) {
            }

            @Override
            public void onAdFailed(InterstitialController controller, LVDOConstants.LVDOErrorCode err) {
                closeAdActivityWithReason("Close");
            }

            @Override
            public void onAdLoaded(InterstitialController controller) {
                sendBroadCastWithReason("Load");
            }

            @Override
            public void onAdClicked(InterstitialController controller) {
                sendBroadCastWithReason("Click");
            }

            @Override
            public void onAdClosed(InterstitialController controller) {
                closeAdActivityWithReason("Close");
            }
        };
        // Rewarded requests pass "rewardvideo" to the player; all others pass "interstitial".
        String adType;
        if (isRewarded) {
            adType = "rewardvideo";
        } else {
            adType = "interstitial";
        }
        vastPlayer = new VastPlayerView(this, vastData, adType);
        mLayout.addView(vastPlayer);
        // If attaching the listener or starting playback throws, fireEvent closes the activity
        // with "Fail".
        try {
            vastPlayer.setEventListener(listener);
            vastPlayer.playVastVideo(0L);
        } catch (Throwable e) {
            ChocolateLogger.e(TAG, "loadVASTAd failed" , e);
            fireEvent("Fail");
        }
    }

    private void loadVPAIDAd() {
        // When AdSessionConfig.enabled is set, the screen is held in landscape while the ad loads.
        // onVPAIDAdStateChanged releases it to the user's orientation once the session is in
        // progress.
        if(AdSessionConfig.enabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        vpaidPlayer = new EndCardView(this);
        setContentView(vpaidPlayer);
        // This activity, as the EndCardListener, receives state changes in onVPAIDAdStateChanged;
        // view clicks are broadcast as "Click".
        vpaidPlayer.setListeners(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBroadCastWithReason("Click");
            }
        });
        // Rewarded ads cannot be skipped.
        vpaidPlayer.setSkippable(!isRewarded);
        vpaidPlayer.setMuted(false);
        vpaidPlayer.setDebugEnabled(false);
        vpaidPlayer.loadAdData(vpaidData);
        vpaidPlayer.startAd();
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers inside this app process.
     */
    private void sendBroadCastWithReason(String reason) {
        Intent intent = new Intent("com.elmelia.ads.lw.CHOCOLATE_BROADCAST");
        intent.putExtra("ChocolateLocalBroadcastMessage", reason);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Posts the close to the UI thread, because finish() and the view work must run there even
     * when the caller is on another thread.
     */
    private void fireEvent(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeAdActivityWithReason(reason);
            }
        });
    }

    /**
     * The first onResume follows onCreate, where playback has just begun, so it is skipped. Only
     * later resumes call resume on the player.
     */
    public boolean afterFirst = false;
    @Override
    public void onResume() {
        super.onResume();
        ChocolateLogger.i(TAG, "  onResume");
        if (!afterFirst) {
            afterFirst = true;
        } else {
            if (vpaidPlayer != null) {
                vpaidPlayer.resume();
            } else if (vastPlayer != null) {
                vastPlayer.handleResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ChocolateLogger.i(TAG, "  onPause");
        if (vastPlayer != null) {
            vastPlayer.handlePause();
        } else if (vpaidPlayer != null) {
            vpaidPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChocolateLogger.i(TAG, "  onDestroy");
        // Cancelling the timer keeps onFinish from firing after the activity is gone.
        if (deadScreenTimer != null) {
            deadScreenTimer.cancel();
        }
        if (vastPlayer != null) {
            vastPlayer.cleanup();
        } else if (vpaidPlayer != null) {
            vpaidPlayer.release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChocolateLogger.i(TAG, "  onCreate  (loading ad)");
        // requestWindowFeature must run before setContentView, which loadVASTAd and loadVPAIDAd
        // call further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // KitKat and later add sticky immersive mode. Older versions only hide the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
        // The key "extra_vast_data" holds a String for VPAID and a Parcelable otherwise, so
        // isVpaid must be read first.
        isRewarded = getIntent().getBooleanExtra("extra_ad_reward", false);
        isVpaid = getIntent().getBooleanExtra("extra_is_vpaid", false);
        if (isVpaid) {
            vpaidData = getIntent().getStringExtra("extra_vast_data");
        } else {
            vastData = getIntent().getParcelableExtra("extra_vast_data");
        }
        if (isVpaid) {
            loadVPAIDAd();
            // The timer is started only on the VPAID path, and startDeadScreenTimeout does nothing
            // for non-rewarded ads.
            startDeadScreenTimeout();
        } else {
            loadVASTAd();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the onCreate system UI flags again after each configuration change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public CountDownTimer deadScreenTimer;
    private void startDeadScreenTimeout() {
        if(!isRewarded) return;
        deadScreenTimer = new CountDownTimer(DEADSCREEN_TIMEOUT, 1000) {

            public void onTick(long millisUntilFinished) {}

            // Runs once, DEADSCREEN_TIMEOUT ms after start; ticks every 1000 ms are ignored.
            public void onFinish() {
                isDeadScreen = true;
            }
        };
        deadScreenTimer.start();
    }

    /**
     * {@inheritDoc}
     *
     * <p>For rewarded ads the back button is ignored until the dead screen
     * timeout has passed.</p>
     */
    @Override
    public void onBackPressed(){
        // A rewarded VPAID ad ignores back for its first 11000 ms. A rewarded VAST ad never starts
        // the timer, so it ignores back for as long as it stays open.
        if (isRewarded && !isDeadScreen) return;
        super.onBackPressed();
        // After super.onBackPressed() finishes the activity, this still sends the "Close"
        // broadcast.
        closeAdActivityWithReason("Close");

    }

    @Override
    public void onVPAIDAdStateChanged(AdSessionConfig.AdSessionState adState) {
        ChocolateLogger.d(TAG, "onVPAIDAdStateChanged. adState: " + adState.name());
        // An in-progress session counts as "Load", the error state as "Fail", and every other
        // state closes the activity with "Close".
        switch (adState) {
            case ad_session_in_progress:
                if(AdSessionConfig.enabled) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                sendBroadCastWithReason("Load");
                break;
            case error:
                closeAdActivityWithReason("Fail");
                break;
            default:
                closeAdActivityWithReason("Close");
                break;
        }
    }
}
