/*
 * Quiz lobby that shows the coin total and a count of available quiz plays stored under "counter"
 * in the "QuizCounter" preferences, and opens QuizPlayActivity when that count is above zero. A
 * Google interstitial is shown before the quiz when it has loaded. A rewarded ad, offered from the
 * score button or from the out-of-plays dialog, adds one play each time it completes. When the
 * rewarded ad is dismissed, the activity restarts itself, so onCreate reloads the counter and a
 * fresh rewarded ad. The counter is set to 1 on the first launch.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.InitCallback;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDORewardedAd;
import com.elmelia.ads.lw.RewardedAdListener;

/**
 * Listens to its own rewarded ad; only the completed and dismissed callbacks change anything.
 */
public class QuizHomeActivity extends Activity implements RewardedAdListener {

    public TextViewCustom totalCoinText, counterText, counterDataText;
    public ImageView drawerButton, scoreButton;
    public String soundSetting;

    public EarnCode earnCode;
    public String adKey;
    public LVDOAdRequest adRequest;
    public LVDORewardedAd rewardedAd;

    /**
     * Obtained from EarnCode in onCreate; its close listener is attached only when the user starts
     * a quiz.
     */
    public InterstitialAd interstitialAd;

    /**
     * Back opens HomeActivity with the slide animation and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        playClickSound();
        Intent intent = new Intent(QuizHomeActivity.this, HomeActivity.class);
        Bundle bundlebutton = ActivityOptions.makeCustomAnimation(QuizHomeActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
        startActivity(intent, bundlebutton);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quizhome);

        adKey = Constant.ADD_KEY;
        earnCode = new EarnCode();
        View adViewContainer = findViewById(R.id.linear_add);
        earnCode.loadGoogleBannerAds(this, adViewContainer);
        // Unlike the profile screen, both ads here are set up on every onCreate without checking
        // Constant.ADDDATA, so rewardedAd is always set before any click handler uses it.
        interstitialAd = earnCode.loadGooglemInterstitialAds(this);
        adRequest = new LVDOAdRequest(this);
        // The callbacks are empty and loadAd below does not wait for init to succeed.
        Chocolate.init(this, adKey, adRequest, new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String msg) {
            }
        });

        rewardedAd = new LVDORewardedAd(this, this);
        rewardedAd.loadAd(adRequest);

        SharedPreferences music = getSharedPreferences("SpinSound", Activity.MODE_PRIVATE);
        soundSetting = music.getString("Sound", null);

        //Check Is First Run
        if (isFirstRun()) {
            //save default counter to 1
            SharedPreferences sharedPreferences = getSharedPreferences("QuizCounter", Activity.MODE_PRIVATE);
            // isFirstRun sets its flag during the check, so this seeding happens only on the very
            // first launch, and it is written before the counter is read below, giving 1 on that
            // first screen.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("counter", 1);
            editor.apply();
        }

        scoreButton = (ImageView) findViewById(R.id.score);
        // The score button plays no click sound and goes straight to the rewarded ad, whose
        // completion adds a play.
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardedAd.showRewardAd("", "", "Quiz", "1");
            }
        });
        totalCoinText = (TextViewCustom) findViewById(R.id.totalcoin);
        SharedPreferences sharedPreferencescoins = getSharedPreferences("Spin", Activity.MODE_PRIVATE);
        String coins = sharedPreferencescoins.getString("TotalCoins", null);
        totalCoinText.setText(coins);

        SharedPreferences sharedPreferences1 = getSharedPreferences("QuizCounter", Activity.MODE_PRIVATE);
        // A missing counter reads as 0.
        int counterdata = sharedPreferences1.getInt("counter", 0);
        counterText = (TextViewCustom) findViewById(R.id.counter);
        counterText.setText(String.valueOf(counterdata));

        counterDataText = (TextViewCustom) findViewById(R.id.counterdata);

        counterDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();

                //Get Counter
                SharedPreferences quizcounter = getSharedPreferences("QuizCounter", Activity.MODE_PRIVATE);
                // The counter is read again at tap time rather than taken from the label, so plays
                // earned since onCreate are counted.
                int i = quizcounter.getInt("counter", 0);

                //check Counter to play Quiz
                if (i > 0) {
                    final KProgressHUD hud = KProgressHUD.create(QuizHomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();
                    // The close listener is set before the delayed runnable can call show(), so
                    // closing the ad leads to the quiz.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Only the ad path sets the shared IS_FULL_ADS_RUNNABLE flag and
                            // starts EarnCode's FullScreenAdsTimer; the no-ad path below opens the
                            // same quiz without them.
                            Constant.IS_FULL_ADS_RUNNABLE = "offWork";
                            earnCode.FullScreenAdsTimer();
                            Intent intent = new Intent(QuizHomeActivity.this, QuizPlayActivity.class);
                            Bundle bundlebutton = ActivityOptions.makeCustomAnimation(QuizHomeActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                            startActivity(intent, bundlebutton);
                            finish();
                        }
                    });
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            // If the interstitial has not loaded by the end of the delay, the quiz
                            // opens directly, so a missing ad does not block play.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                Intent intent = new Intent(QuizHomeActivity.this, QuizPlayActivity.class);
                                Bundle bundlebutton = ActivityOptions.makeCustomAnimation(QuizHomeActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                                startActivity(intent, bundlebutton);
                                finish();
                            }

                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                } else {
                    // With no plays left, a dialog that cannot be dismissed by back or an outside
                    // touch offers two buttons: one closes it, the other starts the rewarded ad.
                    playAlertSound();
                    LayoutInflater li = LayoutInflater.from(QuizHomeActivity.this);
                    View promptsView = li.inflate(R.layout.earnquiz, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(QuizHomeActivity.this).create();
                    alertDialog.setView(promptsView);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);

                    (promptsView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    //Earn Spin Function
                    (promptsView.findViewById(R.id.earnspin)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // The dialog is closed first; the extra play is added later in
                            // onRewardedVideoCompleted.
                            rewardedAd.showRewardAd("", "", "Quiz", "1");
                        }
                    });

                    /**
                     show alert dialog
                     */
                    alertDialog.show();

                    /**
                     get window of alert dialog
                     */
                    Window window = alertDialog.getWindow();

                    /**
                     set alert dialog width equal to It's parent width
                     */
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                }


            }
        });


        drawerButton = (ImageView) findViewById(R.id.btn_drawwer);

        //Drawer Button Click listener
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                Intent intent = new Intent(QuizHomeActivity.this, HomeActivity.class);
                Bundle bundlebutton = ActivityOptions.makeCustomAnimation(QuizHomeActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
                startActivity(intent, bundlebutton);
                finish();
            }
        });
    }

    // sound on button click
    public final void playClickSound() {
        // Putting the constant first keeps a null setting silent; each player releases itself when
        // playback completes.
        if ("On".equals(soundSetting)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    //alert sound
    public final void playAlertSound() {
        if ("On".equals(soundSetting)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.alert);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    //Check first Run
    public final boolean isFirstRun() {
        // Uses this activity's own preference file from getPreferences, separate from
        // "QuizCounter"; the first call writes true and returns true, and every later call returns
        // false.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBeforeQuiz", false);
        if (!ranBefore) {
            // first run of program
            // initialize for first time run
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBeforeQuiz", true);
            editor.apply();

        }
        return !ranBefore;
    }

    @Override
    public void onRewardedVideoLoaded(LVDORewardedAd lvdoRewardedAd) {
    }

    @Override
    public void onRewardedVideoFailed(LVDORewardedAd lvdoRewardedAd, LVDOConstants.LVDOErrorCode lvdoErrorCode) {
    }

    @Override
    public void onRewardedVideoShownError(LVDORewardedAd lvdoRewardedAd, LVDOConstants.LVDOErrorCode lvdoErrorCode) {

    }

    @Override
    public void onRewardedVideoShown(LVDORewardedAd lvdoRewardedAd) {

    }

    @Override
    public void onRewardedVideoCompleted(LVDORewardedAd lvdoRewardedAd) {

        SharedPreferences sharedPreferences = getSharedPreferences("QuizCounter", Activity.MODE_PRIVATE);
        int i = sharedPreferences.getInt("counter", 0);
        SharedPreferences sharedPreferences1 = getSharedPreferences("QuizCounter", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences1.edit();
        // A stored counter of 0 becomes 1, and the label shows 1; the re-read below sees the new
        // value because apply() updates the in-memory preferences at once.
        editor.putInt("counter", i + 1);
        editor.apply();

        SharedPreferences sharedPreferences2 = getSharedPreferences("QuizCounter", Activity.MODE_PRIVATE);
        int counterdata = sharedPreferences2.getInt("counter", 0);
        // Negative values are shown as 0 without changing what is stored.
        if (counterdata < 0) {
            counterdata = 0;
        }
        counterText.setText(String.valueOf(counterdata));
    }

    @Override
    public void onRewardedVideoDismissed(LVDORewardedAd lvdoRewardedAd) {

        // Restarts this activity with no transition animation, so onCreate runs again, refreshing
        // coins and the counter and loading a new rewarded ad; finish comes first so the old
        // instance does not stay on the stack.
        playAlertSound();
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);

    }

    /**
     * These three overrides pass the lifecycle on to the rewarded ad, calling it before the
     * superclass.
     */
    @Override
    public void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroyView();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (rewardedAd != null) {
            rewardedAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (rewardedAd != null) {
            rewardedAd.onResume();
        }
        super.onResume();
    }
}
