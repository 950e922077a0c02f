/*
 * Shows the user's stored referral code and offers two actions, copying it or sharing it through a
 * chooser, alongside a banner ad and, when the ad flag is "Yes", an interstitial that is shown as
 * soon as it loads. onCreate reads two preference files: one holds the sound setting that gates
 * every click sound through playClickSound, and the other holds the referral code that fills the
 * code view. Both copy and share read the code back from that view rather than from preferences.
 * Hardware back and the btn_drawwer image both return to HomeActivity with a slide animation and
 * finish this screen.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.InitCallback;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDOInterstitialAd;
import com.elmelia.ads.lw.LVDOInterstitialListener;

public class InviteActivity extends Activity implements LVDOInterstitialListener {
    /**
     * Copied from Constant in onCreate and passed to the ad SDK's init call.
     */
    public String adKey;
    public ImageView backButton;
    /**
     * Stays null when the ad flag is not "Yes"; the lifecycle overrides check for null before
     * forwarding to it.
     */
    public LVDOInterstitialAd interstitialAd;
    public LVDOAdRequest adRequest;
    public TextViewCustom referralCodeView, copyCodeButton, inviteButton;

    public EarnCode earnCode;

    /**
     * Null when the "Sound" key was never saved; playClickSound then stays silent because it only
     * plays on exactly "On".
     */
    public String soundSetting;

    @Override
    public void onBackPressed() {
        playClickSound();
        Intent homeIntent = new Intent(this, HomeActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.left_to_right, R.anim.right_to_left);
        startActivity(homeIntent, options.toBundle());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);
        adKey = Constant.ADD_KEY;

        earnCode = new EarnCode();
        earnCode.loadGoogleBannerAds(this, findViewById(R.id.linear_add));

        // The interstitial is created and loaded only when this flag is "Yes"; otherwise
        // interstitialAd and adRequest stay null. The init callbacks are empty, and loading starts
        // right after init is called, without waiting for onSuccess.
        if (Constant.ADDDATA.equals("Yes")) {
            adRequest = new LVDOAdRequest(this);

            Chocolate.init(this, adKey, adRequest, new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String error) {
                }
            });
            interstitialAd = new LVDOInterstitialAd(this, this);
            interstitialAd.loadAd(adRequest);
        }
        SharedPreferences sharedLanguage = getSharedPreferences("SpinSound", MODE_PRIVATE);
        soundSetting = sharedLanguage.getString("Sound", null);

        referralCodeView = findViewById(R.id.code);

        SharedPreferences sharedPreferences = getSharedPreferences("Spin", MODE_PRIVATE);
        // Read from the "Spin" preferences; if no code is stored, the view is given null text.
        String referralCode = sharedPreferences.getString("ReferralCode", null);
        referralCodeView.setText(referralCode);

        copyCodeButton = findViewById(R.id.copycode);

        // Html.fromHtml renders the u tag, so the label appears underlined like a link.
        copyCodeButton.setText(Html.fromHtml("<u>Click To Copy Code</u>"));
        copyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playClickSound();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the text currently shown in the code view, so the clipboard matches what
                // the user sees on screen.
                ClipData clip = ClipData.newPlainText("simple text", referralCodeView.getText().toString());
                clipboard.setPrimaryClip(clip);


                Toast toast = Toast.makeText(getApplicationContext(), "Referral Code Copied...", Toast.LENGTH_LONG);
                toast.show();

            }
        });

        inviteButton = findViewById(R.id.invite);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // The spinner cannot be cancelled and covers the screen until the delayed runnable
                // dismisses it, so the button cannot be tapped again during the wait.
                final KProgressHUD progressHud = KProgressHUD.create(InviteActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .setBackgroundColor(Color.parseColor("#80000000"))
                        .show();

                // The no-argument Handler binds to the current (main) thread's looper, so the
                // runnable runs on the UI thread after Constant.CHANGE_SCREEN_TIME_OUT
                // milliseconds.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        progressHud.dismiss();
                        // Any exception while building or launching the share intent is swallowed;
                        // the spinner was already dismissed before the try, so the screen does not
                        // stay blocked.
                        try {

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Earn Money - Spin & Play Quiz");
                            // The share body is a promotional sentence ending in the referral
                            // code, followed by the app's store link, each part ending in blank
                            // lines.
                            String sAux = "\n" + " I have started earning money from Spin Wheel & Play Quiz To Earn Money. It is totally free.  Just install app and start earning. Use my referral code to earn more : " + referralCodeView.getText().toString() + "\n\n";

                            sAux = sAux + "https://play.google.com/store/apps/details?id=com.valrovex.spinwheel.playquiz" + " \n\n";
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                            // createChooser makes the user pick a target app each time instead of
                            // going to a saved default.
                            startActivity(Intent.createChooser(sendIntent, "choose one"));

                        } catch (Exception e) {

                        }
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);


            }
        });

        backButton = findViewById(R.id.btn_drawwer);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playClickSound();
                Intent homeIntent = new Intent(InviteActivity.this, HomeActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(InviteActivity.this, R.anim.left_to_right, R.anim.right_to_left);
                startActivity(homeIntent, options.toBundle());
                finish();
            }
        });


    }

    @Override
    public void onDestroy() {
        // Guarded because the interstitial exists only when ads were enabled in onCreate.
        if (interstitialAd != null) {
            interstitialAd.destroyView();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (interstitialAd != null) {
            interstitialAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (interstitialAd != null) {
            interstitialAd.onResume();
        }
        super.onResume();
    }

    @Override
    public void onInterstitialFailed(LVDOInterstitialAd lvdoInterstitialAd, LVDOConstants.LVDOErrorCode lvdoErrorCode) {

    }

    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd lvdoInterstitialAd) {
        // Shows the interstitial as soon as it finishes loading, so it appears shortly after the
        // screen opens without any user action.
        interstitialAd.show();
    }

    @Override
    public void onInterstitialShown(LVDOInterstitialAd lvdoInterstitialAd) {

    }

    @Override
    public void onInterstitialClicked(LVDOInterstitialAd lvdoInterstitialAd) {

    }

    @Override
    public void onInterstitialDismissed(LVDOInterstitialAd lvdoInterstitialAd) {

    }

    public final void playClickSound() {
        // "On".equals tolerates a null setting. A new MediaPlayer is created for each click and
        // releases itself on completion, so overlapping taps each get their own player.
        if (("On".equals(soundSetting))) {
            final MediaPlayer starlitSound = MediaPlayer.create(this, R.raw.clickmp);
            starlitSound.setOnCompletionListener(MediaPlayer::release);
            starlitSound.start();
        }
    }
}
