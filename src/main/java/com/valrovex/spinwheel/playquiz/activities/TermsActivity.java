/*
 * Shows the terms screen. The back key and the drawer button take the same exit path: to
 * HomeActivity when a user_id is stored in the "Spin" preferences, otherwise simply finishing.
 * When Constant.ADDDATA is "Yes", it initialises the ad SDK with Constant.ADD_KEY and loads an
 * interstitial that is shown as soon as it loads, and the lifecycle overrides pass pause, resume
 * and destroy on to that ad. Clicks play a sound only while the "SpinSound" setting is "On".
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valrovex.spinwheel.playquiz.R;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.InitCallback;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDOInterstitialAd;
import com.elmelia.ads.lw.LVDOInterstitialListener;

public class TermsActivity extends Activity implements LVDOInterstitialListener {

    public ImageView drawerButton;
    /**
     * Read once in onCreate; it is null if the preference was never written, and playClickSound
     * treats that the same as off.
     */
    public String soundSetting;
    public String addKey;

    public LVDOAdRequest adRequest;
    public LVDOInterstitialAd interstitialAd;


    /**
     * Plays the click first, then routes by user_id: without one the screen just finishes; with
     * one it opens HomeActivity with a slide animation and then finishes.
     */
    @Override
    public void onBackPressed() {
        playClickSound();

        SharedPreferences spin = getSharedPreferences("Spin", MODE_PRIVATE);
        final String user_id = spin.getString("user_id", null);

        if (user_id == null) {
            finish();
        } else {

            Intent mainIntent = new Intent(TermsActivity.this, HomeActivity.class);
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(TermsActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
            startActivity(mainIntent, bndlanimation);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        addKey = Constant.ADD_KEY;

        // The ad objects are created only on this branch, which is why each lifecycle override
        // checks interstitialAd for null first.
        if (Constant.ADDDATA.equals("Yes")) {
            adRequest = new LVDOAdRequest(this);

            Chocolate.init(this, addKey, adRequest, new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String errorMessage) {
                }
            });

            // This activity is both the ad's host and its listener, so the load result arrives in
            // the onInterstitial callbacks below.
            interstitialAd = new LVDOInterstitialAd(this, this);
            interstitialAd.loadAd(adRequest);
        }

        SharedPreferences preferences = getSharedPreferences("SpinSound", MODE_PRIVATE);
        soundSetting = preferences.getString("Sound", null);

        drawerButton = findViewById(R.id.btn_drawwer);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();

                SharedPreferences spin = getSharedPreferences("Spin", MODE_PRIVATE);
                String user_id = spin.getString("user_id", null);

                if (user_id == null) {
                    finish();
                } else {

                    Intent mainIntent = new Intent(TermsActivity.this, HomeActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(TermsActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
                    startActivity(mainIntent, bndlanimation);
                    finish();
                }
            }
        });

    }

    /**
     * Creates a new MediaPlayer for each click and releases it in its completion listener, so each
     * of several quick clicks gets its own player.
     */
    public final void playClickSound() {
        if ("On".equals(soundSetting)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    @Override
    public void onPause() {
        if (interstitialAd != null)
            interstitialAd.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (interstitialAd != null)
            interstitialAd.onResume();
        super.onResume();
    }

    /**
     * destroyView lets the ad free its view before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (interstitialAd != null)
            interstitialAd.destroyView();
        super.onDestroy();
    }

    /**
     * Shows the interstitial as soon as it loads, over the terms screen; the other callbacks take
     * no action.
     */
    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd lvdoInterstitialAd) {
        interstitialAd.show();

    }

    @Override
    public void onInterstitialFailed(LVDOInterstitialAd lvdoInterstitialAd, LVDOConstants.LVDOErrorCode lvdoErrorCode) {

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
}
