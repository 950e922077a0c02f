/*
 * Wallet hub: shows the stored coin total and leads to the withdraw, transaction history, referral
 * history and coin history screens, while the drawer button and Back return to HomeActivity. Each
 * of the four forward buttons plays the click sound and shows a non-cancellable progress HUD.
 * After Constant.CHANGE_SCREEN_TIME_OUT milliseconds it dismisses the HUD, starts the target with
 * the forward slide animation and finishes this screen. The interstitial exists only when
 * Constant.ADDDATA is "Yes", so the lifecycle hooks null-check it.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.InitCallback;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDOInterstitialAd;
import com.elmelia.ads.lw.LVDOInterstitialListener;

public class WalletActivity extends Activity implements LVDOInterstitialListener {

    public ImageView drawerButton;
    /**
     * Null when the ad flag is not "Yes"; the pause, resume and destroy hooks skip it then.
     */
    public LVDOInterstitialAd interstitialAd;
    public LVDOAdRequest adRequest;
    public TextViewCustom withdrawButton;
    public TextViewCustom transactionHistoryButton;
    public TextViewCustom coinHistoryButton;
    public TextViewCustom referralHistoryButton;
    public TextViewCustom totalCoinsView;
    /**
     * Value of "Sound" in the "SpinSound" preferences, read once in onCreate and used by
     * playClickSound.
     */
    public String sound;
    public String addKey;
    public EarnCode earnCode;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wallet);
        this.addKey = Constant.ADD_KEY;
        this.earnCode = new EarnCode();
        this.earnCode.loadGoogleBannerAds(this, findViewById(R.id.linear_add));
        // The init callbacks ignore both outcomes, and the ad load is requested right after init
        // without waiting on them.
        if (Constant.ADDDATA.equals("Yes")) {
            this.adRequest = new LVDOAdRequest(this);
            Chocolate.init(this, this.addKey, this.adRequest, new InitCallback() {
                public void onSuccess() {
                }

                public void onError(String errorMessage) {
                }
            });
            this.interstitialAd = new LVDOInterstitialAd(this, this);
            this.interstitialAd.loadAd(this.adRequest);
        }
        this.sound = getSharedPreferences("SpinSound", MODE_PRIVATE).getString("Sound", null);
        this.totalCoinsView = (TextViewCustom) findViewById(R.id.totalcoins);
        // The total is read once, as the string stored under "TotalCoins" in the "Spin"
        // preferences; nothing here refreshes it while the screen is open, and a missing key
        // leaves the view empty.
        this.totalCoinsView.setText(getSharedPreferences("Spin", MODE_PRIVATE).getString("TotalCoins", null));
        this.withdrawButton = (TextViewCustom) findViewById(R.id.withdrawnow);
        this.withdrawButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WalletActivity.this.playClickSound();
                // The HUD is created on click and dismissed inside the delayed runnable, so it
                // stays up for the whole delay.
                final KProgressHUD progressHud = KProgressHUD.create(WalletActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();
                // A Handler built without a Looper binds to the current thread's looper, here the
                // main thread, so the runnable runs on the UI thread after the delay.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressHud.dismiss();
                        Intent intent = new Intent(WalletActivity.this, WithdrawActivity.class);
                        // Forward moves use the "2" animation pair; moves back toward HomeActivity
                        // use left_to_right and right_to_left.
                        Bundle bundle = ActivityOptions.makeCustomAnimation(WalletActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                        WalletActivity.this.startActivity(intent, bundle);
                        // Finishing means the wallet is rebuilt, and the coin total read again,
                        // when a screen such as TransactionActivity starts it anew.
                        WalletActivity.this.finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);
            }
        });
        this.transactionHistoryButton = (TextViewCustom) findViewById(R.id.transactionhistory);
        this.transactionHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WalletActivity.this.playClickSound();
                final KProgressHUD progressHud = KProgressHUD.create(WalletActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressHud.dismiss();
                        // Same sequence as the withdraw button; TransactionActivity then fetches
                        // the history itself.
                        Intent intent = new Intent(WalletActivity.this, TransactionActivity.class);
                        Bundle bundle = ActivityOptions.makeCustomAnimation(WalletActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                        WalletActivity.this.startActivity(intent, bundle);
                        WalletActivity.this.finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);
            }
        });
        this.referralHistoryButton = (TextViewCustom) findViewById(R.id.referralhistory);
        this.referralHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WalletActivity.this.playClickSound();
                final KProgressHUD progressHud = KProgressHUD.create(WalletActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressHud.dismiss();
                        // Same sequence as the withdraw button, aimed at ReferralActivity.
                        Intent intent = new Intent(WalletActivity.this, ReferralActivity.class);
                        Bundle bundle = ActivityOptions.makeCustomAnimation(WalletActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                        WalletActivity.this.startActivity(intent, bundle);
                        WalletActivity.this.finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);
            }
        });
        this.coinHistoryButton = (TextViewCustom) findViewById(R.id.coinhistory);
        this.coinHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WalletActivity.this.playClickSound();
                final KProgressHUD progressHud = KProgressHUD.create(WalletActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressHud.dismiss();
                        // Same sequence as the withdraw button, aimed at CoinsActivity.
                        Intent intent = new Intent(WalletActivity.this, CoinsActivity.class);
                        Bundle bundle = ActivityOptions.makeCustomAnimation(WalletActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                        WalletActivity.this.startActivity(intent, bundle);
                        WalletActivity.this.finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);
            }
        });
        this.drawerButton = (ImageView) findViewById(R.id.btn_drawwer);
        // The drawer button skips the HUD and delay and goes straight back to HomeActivity.
        this.drawerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WalletActivity.this.playClickSound();
                Intent intent = new Intent(WalletActivity.this, HomeActivity.class);
                Bundle bundle = ActivityOptions.makeCustomAnimation(WalletActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
                WalletActivity.this.startActivity(intent, bundle);
                WalletActivity.this.finish();
            }
        });
    }

    /**
     * Back does the same as the drawer button: click sound, HomeActivity, back animation, finish.
     */
    public void onBackPressed() {
        playClickSound();
        startActivity(new Intent(this, HomeActivity.class), ActivityOptions.makeCustomAnimation(this, R.anim.left_to_right, R.anim.right_to_left).toBundle());
        finish();
    }

    public void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroyView();
        }
        super.onDestroy();
    }

    public void onInterstitialLoaded(LVDOInterstitialAd lvdoInterstitialAd) {
        // Shows the interstitial as soon as it loads, over whatever this screen is showing.
        this.interstitialAd.show();
    }

    public void onInterstitialFailed(LVDOInterstitialAd lvdoInterstitialAd, LVDOConstants.LVDOErrorCode lvdoErrorCode) {
    }

    public void onInterstitialShown(LVDOInterstitialAd lvdoInterstitialAd) {
    }

    public void onInterstitialClicked(LVDOInterstitialAd lvdoInterstitialAd) {
    }

    public void onInterstitialDismissed(LVDOInterstitialAd lvdoInterstitialAd) {
    }

    public void onPause() {
        if (this.interstitialAd != null) {
            this.interstitialAd.onPause();
        }
        super.onPause();
    }

    public void onResume() {
        if (this.interstitialAd != null) {
            this.interstitialAd.onResume();
        }
        super.onResume();
    }

    public final void playClickSound() {
        // Only the exact string "On" enables the sound; null from a missing key counts as off.
        if ("On".equals(this.sound)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
            // Each click creates a new player, which is released when its clip completes.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }
}
