/*
 * Home screen of the app. On creation it sets up a banner ad and an interstitial ad SDK, restores
 * the sound toggle from the "SpinSound" preferences, and shows the coin total cached in the "Spin"
 * preferences. It then starts a background POST that fetches the user's name, coins and session
 * from the server and rewrites that cache and the coin label. Buttons and a grid menu fragment
 * lead to other screens, each after a non-cancellable progress overlay held for
 * Constant.CHANGE_SCREEN_TIME_OUT, and most of them finish this activity. A Handler runnable is
 * posted in onResume and removed in onPause and onDestroy; it asks for an interstitial every 20
 * seconds, and onInterstitialLoaded shows each one as soon as it arrives.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.goka.blurredgridmenu.GridMenu;
import com.goka.blurredgridmenu.GridMenuFragment;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.InitCallback;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDOInterstitialAd;
import com.elmelia.ads.lw.LVDOInterstitialListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements LVDOInterstitialListener {

    /**
     * Created once in onCreate with this activity as its listener; reloaded by the refresh
     * runnable and forwarded the pause, resume and destroy lifecycle calls.
     */
    public LVDOInterstitialAd mInterstitialAd;
    /**
     * Used in onCreate to place the banner ad into the linear_add container.
     */
    public EarnCode earnCode;
    /**
     * Request metadata shared by the SDK init call and every later interstitial load, so app
     * details set once in onCreate apply to all loads.
     */
    public LVDOAdRequest mAdRequest;
    /**
     * Copied from Constant.ADD_KEY and passed to the SDK init.
     */
    public String adKey;
    /**
     * Self-rescheduling task; it must be the same instance that onResume posts and onPause and
     * onDestroy remove, or removeCallbacks would leave it running.
     */
    public Runnable refresh;
    /**
     * Bound to the main thread's looper because it is created with the activity, so the refresh
     * runs on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * In-memory copy of the "Sound" preference; every click handler reads this field rather than
     * the preferences, so the toggle must update both.
     */
    public String sound;
    public ImageView sndview, menu_button, share_button, quize_button, score_button, spin_button;
    /**
     * One fragment instance, built in onCreate and reused on every menu tap, so the menu items set
     * by setupGridMenu persist across openings.
     */
    public GridMenuFragment menuFragment;
    /**
     * Written twice: once from the cached preference in onCreate and again when the server fetch
     * succeeds.
     */
    public TextViewCustom totalcoin;

    /**
     * Plays the click sound first, then decides what back means. The grid menu is added with
     * addToBackStack, so while it is open the stack count is 1 and back pops the menu and stays
     * here. With an empty stack the default behavior finishes the activity.
     */
    @Override
    public void onBackPressed() {
        playClickSound();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Order matters here. The layout must be set before any findViewById, and menuFragment must
     * exist before setupGridMenu and its click listener are attached. The user fetch is started
     * before totalcoin is looked up. This still works because onPostExecute runs on the main
     * thread, which is busy until onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        adKey = Constant.ADD_KEY;

        earnCode = new EarnCode();
        // The banner is placed into the linear_add container from the layout just inflated.
        earnCode.loadGoogleBannerAds(this, findViewById(R.id.linear_add));

        // App metadata for the interstitial SDK; the same object is reused by each refresh load.
        mAdRequest = new LVDOAdRequest(this);
        mAdRequest.setAppStoreUrl("https://play.google.com/store/apps/details?id=com.valrovex.spinwheel.playquiz");
        mAdRequest.setRequester("ExampleStudio");
        mAdRequest.setAppDomain("com.valrovex.spinwheel.playquiz");
        mAdRequest.setAppName("Earn Money - Spin & Play Quiz");
        mAdRequest.setCategory("IAB2");
        mAdRequest.setPublisherDomain("http://www.publisher.example/");

        // Both callbacks are empty, so nothing waits on init. The refresh runnable starts loading
        // 20 seconds after resume whether or not init has reported success.
        Chocolate.init(this, adKey,
                mAdRequest,
                new InitCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                });

        // Passing this as the listener routes the loaded, failed, clicked, shown and dismissed
        // events to the callback methods below.
        mInterstitialAd = new LVDOInterstitialAd(this, this);

        sndview = findViewById(R.id.sound);
        SharedPreferences soundpref = getSharedPreferences("SpinSound", MODE_PRIVATE);
        // Returns null when the key has never been written. Only the exact string "On" enables
        // sound, so a first launch starts muted and shows the off icon.
        sound = soundpref.getString("Sound", null);
        if ("On".equals(sound)) {
            sndview.setBackgroundResource(R.drawable.btn_sndon);
        } else {
            sndview.setBackgroundResource(R.drawable.btn_sndoff);
        }

        // Loads an interstitial every 20 seconds while ads are enabled
        refresh = new Runnable() {
            // Checks Constant.ADDDATA on every tick, so ads can be turned off without stopping the
            // loop. The runnable re-posts itself either way, so it keeps ticking until a lifecycle
            // callback removes it.
            public void run() {
                if (Constant.ADDDATA.equals("Yes")) {
                    mInterstitialAd.loadAd(mAdRequest);
                }
                handler.postDelayed(this, 20000);
            }
        };

        // Toggles between "On" and anything else. When turning sound off, the click sound plays
        // before the field changes, so that tap is heard. When turning it on, no sound is played,
        // so that tap is silent.
        sndview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("On".equals(sound)) {
                    triggerClickSound(HomeActivity.this);
                    sndview.setBackgroundResource(R.drawable.btn_sndoff);

                    // Persisted with apply() so the choice survives restarts and is read again in
                    // onCreate.
                    SharedPreferences Sound = getSharedPreferences("SpinSound", MODE_PRIVATE);
                    SharedPreferences.Editor editorPlaysound = Sound.edit();
                    editorPlaysound.putString("Sound", "Off");
                    editorPlaysound.apply();
                    // Updates the field too, because playClickSound reads the field and not the
                    // preferences.
                    sound = "Off";
                } else {
                    sndview.setBackgroundResource(R.drawable.btn_sndon);

                    SharedPreferences Sound = getSharedPreferences("SpinSound", MODE_PRIVATE);
                    SharedPreferences.Editor editorPlaysound = Sound.edit();
                    editorPlaysound.putString("Sound", "On");
                    editorPlaysound.apply();
                    // Mirrors the persisted value so later clicks on this screen play sounds at
                    // once.
                    sound = "On";
                }
            }
        });

        // The fragment is created with the app background drawable; it is shown only when the menu
        // button replaces main_frame with it.
        menuFragment = GridMenuFragment.newInstance(R.drawable.bg_app);

        SharedPreferences userPref = getSharedPreferences("Spin", MODE_PRIVATE);
        // The id saved under "Spin" is passed as the task's single parameter and becomes params[0]
        // in doInBackground.
        String userID = userPref.getString("user_id", null);
        new UserDataTask().execute(userID);

        totalcoin = findViewById(R.id.totalcoin);
        SharedPreferences userssPref = getSharedPreferences("Spin", MODE_PRIVATE);
        // The cached total shows at once, before the network reply. It is the value stored by the
        // last successful fetch, or null if none has been stored yet.
        String TotalCoins = userssPref.getString("TotalCoins", null);
        totalcoin.setText(TotalCoins);

        menu_button = findViewById(R.id.menu);
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerClickSound(HomeActivity.this);
                // Replaces whatever is in main_frame with the menu and records the step on the
                // back stack, so onBackPressed closes the menu instead of the screen.
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_frame, menuFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        share_button = findViewById(R.id.share);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerClickSound(HomeActivity.this);
                // The overlay cannot be cancelled, so it blocks further taps until the delayed
                // runnable dismisses it just before navigating.
                final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(.5f)
                        .setBackgroundColor(Color.parseColor("#80000000"))
                        .show();
                // The delay is Constant.CHANGE_SCREEN_TIME_OUT milliseconds. The new Handler is
                // created on the main thread, so the runnable may touch views and start
                // activities.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        Intent intent = new Intent(HomeActivity.this, InviteActivity.class);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                R.anim.left_to_right2, R.anim.right_to_left2);
                        startActivity(intent, options.toBundle());
                        // Finishing removes Home from the task, so pressing back on the invite
                        // screen does not return here.
                        finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);
            }
        });

        // Same overlay, delay and finish sequence as the share button, leading to the score board.
        score_button = findViewById(R.id.score);
        score_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerClickSound(HomeActivity.this);
                final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(.5f)
                        .setBackgroundColor(Color.parseColor("#80000000"))
                        .show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        Intent intent = new Intent(HomeActivity.this, ScoreBoardActivity.class);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                R.anim.left_to_right2, R.anim.right_to_left2);
                        startActivity(intent, options.toBundle());
                        finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);
            }
        });

        // Same overlay, delay and finish sequence, leading to the quiz home screen.
        quize_button = findViewById(R.id.quiz);
        quize_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerClickSound(HomeActivity.this);
                final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(.5f)
                        .setBackgroundColor(Color.parseColor("#80000000"))
                        .show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        Intent intent = new Intent(HomeActivity.this, QuizHomeActivity.class);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                R.anim.left_to_right2, R.anim.right_to_left2);
                        startActivity(intent, options.toBundle());
                        finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);
            }
        });

        // Same overlay, delay and finish sequence, leading to the spin screen.
        spin_button = findViewById(R.id.spin);
        spin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerClickSound(HomeActivity.this);
                final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(.5f)
                        .setBackgroundColor(Color.parseColor("#80000000"))
                        .show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        Intent intent = new Intent(HomeActivity.this, SpinActivity.class);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                R.anim.left_to_right2, R.anim.right_to_left2);
                        startActivity(intent, options.toBundle());
                        finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);
            }
        });

        // Must run after menuFragment is created, since it hands the item list to that instance.
        setupGridMenu();

        menuFragment.setOnClickMenuListener(new GridMenuFragment.OnClickMenuListener() {
            @Override
            public void onClickMenu(GridMenu gridMenu, int position) {
                // Positions follow the insertion order in setupGridMenu: 0 Wallet, 1 Notification,
                // 2 Rate Us, 3 Profile, 4 Terms, 5 Check Update, 6 Invite, 7 Logout. Any other
                // position matches no branch, so it plays no sound and does nothing.
                if (position == 2) {
                    triggerClickSound(HomeActivity.this);
                    final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(.5f)
                            .setBackgroundColor(Color.parseColor("#80000000"))
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            // The market scheme targets the installed store app. NO_HISTORY,
                            // MULTIPLE_TASK and NEW_DOCUMENT open it as a separate document that
                            // is not kept in history. This branch does not finish Home, so the
                            // user comes back to it.
                            Uri uri = Uri.parse("market://details?id=com.valrovex.spinwheel.playquiz");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.valrovex.spinwheel.playquiz")));
                            }
                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                } else if (position == 5) {
                    // "Check Update" runs the same steps as "Rate Us" and opens the same store
                    // listing.
                    triggerClickSound(HomeActivity.this);
                    final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(.5f)
                            .setBackgroundColor(Color.parseColor("#80000000"))
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            Uri uri = Uri.parse("market://details?id=com.valrovex.spinwheel.playquiz");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.valrovex.spinwheel.playquiz")));
                            }
                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                } else if (position == 1) {
                    // Notification item; like the buttons, it finishes Home after starting the new
                    // screen.
                    triggerClickSound(HomeActivity.this);
                    final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(.5f)
                            .setBackgroundColor(Color.parseColor("#80000000"))
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            Intent intent = new Intent(HomeActivity.this, NotificationActivity.class);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                    R.anim.left_to_right2, R.anim.right_to_left2);
                            startActivity(intent, options.toBundle());
                            finish();
                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                } else if (position == 6) {
                    // Invite item; it reaches the same screen as the share button.
                    triggerClickSound(HomeActivity.this);
                    final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(.5f)
                            .setBackgroundColor(Color.parseColor("#80000000"))
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            Intent intent = new Intent(HomeActivity.this, InviteActivity.class);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                    R.anim.left_to_right2, R.anim.right_to_left2);
                            startActivity(intent, options.toBundle());
                            finish();
                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                } else if (position == 3) {
                    // Profile item; same overlay, delay and finish sequence.
                    triggerClickSound(HomeActivity.this);
                    final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(.5f)
                            .setBackgroundColor(Color.parseColor("#80000000"))
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                    R.anim.left_to_right2, R.anim.right_to_left2);
                            startActivity(intent, options.toBundle());
                            finish();
                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                } else if (position == 7) {
                    // Logout item. It clears the session data and hands over to sign-in.
                    triggerClickSound(HomeActivity.this);
                    final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(.5f)
                            .setBackgroundColor(Color.parseColor("#80000000"))
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            // clear() wipes the whole "Spin" file: user_id, Name, TotalCoins and
                            // SessionKey. The next onCreate therefore has no id to send. The
                            // separate "SpinSound" file is untouched, so the sound choice survives
                            // logout.
                            SharedPreferences userId = HomeActivity.this.getSharedPreferences("Spin", MODE_PRIVATE);
                            SharedPreferences.Editor editor = userId.edit();
                            editor.clear();
                            editor.apply();

                            // finish() only marks the activity as finishing, so the startActivity
                            // that follows still runs with this context.
                            HomeActivity.this.finish();

                            Intent intent = new Intent(HomeActivity.this, SignInActivity.class);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                    R.anim.left_to_right2, R.anim.right_to_left2);
                            startActivity(intent, options.toBundle());
                            finish();

                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                } else if (position == 0) {
                    // Wallet item; same overlay, delay and finish sequence.
                    triggerClickSound(HomeActivity.this);
                    final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(.5f)
                            .setBackgroundColor(Color.parseColor("#80000000"))
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            Intent intent = new Intent(HomeActivity.this, WalletActivity.class);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                    R.anim.left_to_right2, R.anim.right_to_left2);
                            startActivity(intent, options.toBundle());
                            finish();
                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                } else if (position == 4) {
                    // Terms item; same overlay, delay and finish sequence.
                    triggerClickSound(HomeActivity.this);
                    final KProgressHUD hud = KProgressHUD.create(HomeActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(.5f)
                            .setBackgroundColor(Color.parseColor("#80000000"))
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            Intent intent = new Intent(HomeActivity.this, TermsActivity.class);
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this,
                                    R.anim.left_to_right2, R.anim.right_to_left2);
                            startActivity(intent, options.toBundle());
                            finish();
                        }
                    }, Constant.CHANGE_SCREEN_TIME_OUT);
                }
            }
        });

    }

    /**
     * The order of these adds fixes the position numbers that the menu listener in onCreate
     * switches on. Reordering or inserting an item shifts every later position and sends taps to
     * the wrong screen.
     */
    public final void setupGridMenu() {
        List<GridMenu> menus = new ArrayList<>();
        menus.add(new GridMenu("Wallet", R.drawable.walleticon));
        menus.add(new GridMenu("Notification", R.drawable.notification));
        menus.add(new GridMenu("Rate Us", R.drawable.rateus));
        menus.add(new GridMenu("Profile", R.drawable.profile));
        menus.add(new GridMenu("Terms & Condition", R.drawable.termsconditions));
        menus.add(new GridMenu("Check Update", R.drawable.checkupdates));
        menus.add(new GridMenu("Invite", R.drawable.invite));
        menus.add(new GridMenu("Logout", R.drawable.logout));

        menuFragment.setupMenu(menus);
    }


    /**
     * Shows the ad the moment it loads. Since the refresh asks for a load every 20 seconds while
     * resumed, an interstitial can appear on each tick that succeeds.
     */
    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd lvdoInterstitialAd) {
        mInterstitialAd.show();
    }

    /**
     * A failed load is ignored; the next refresh tick simply tries again.
     */
    @Override
    public void onInterstitialFailed(LVDOInterstitialAd lvdoInterstitialAd, LVDOConstants.LVDOErrorCode lvdoErrorCode) {

    }

    @Override
    public void onInterstitialClicked(LVDOInterstitialAd lvdoInterstitialAd) {

    }

    @Override
    public void onInterstitialShown(LVDOInterstitialAd lvdoInterstitialAd) {

    }

    @Override
    public void onInterstitialDismissed(LVDOInterstitialAd lvdoInterstitialAd) {

    }

    @Override
    public void onPause() {
        // The ad object is told the host paused before the refresh is cancelled, so no new load
        // starts while the screen is hidden.
        if (mInterstitialAd != null) {
            mInterstitialAd.onPause();
        }
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Posts the refresh with a 20000 ms delay, so the first load comes 20 seconds after each
        // resume, not at once. onPause removed the earlier post, so at most one copy is pending.
        if (handler != null) {
            handler.postDelayed(refresh, 20000);
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view and removes the refresh again, covering a destroy that was not
        // preceded by the usual pause.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroyView();
        }
        handler.removeCallbacks(refresh);
        super.onDestroy();
    }

    /**
     * Joins pairs as name=value with "&" between them and leaves names unencoded. Values are
     * URL-encoded as UTF-8, where a space becomes "+". For example, [("user_id","7 a")] gives
     * "user_id=7+a", and an empty list gives "".
     */
    public final String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(pair.getName());
            result.append("=");
            String value = pair.getValue();
            result.append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Posts the saved user id to the user-data endpoint in the background. On the main thread it
     * then parses the JSON reply into the "Spin" preferences and the coin label.
     */
    public class UserDataTask extends AsyncTask<String, Void, String> {
        /**
         * Stays null if anything in doInBackground throws; that null is returned, and
         * onPostExecute then skips all work.
         */
        public String line = null;

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            try {
                // The endpoint is built from Constant.BASE_URL plus Constant.USER_DATA.
                String devicelg = Constant.BASE_URL + Constant.USER_DATA;
                URL url = new URL(devicelg);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                // setDoOutput is needed to write the form body; caching is disabled so each fetch
                // hits the server.
                httpURLConnection.setDoOutput(true);

                List<NameValuePair> postDataParams = new ArrayList<>();
                postDataParams.add(new BasicNameValuePair("user_id", params[0]));
                // writeBytes keeps only the low byte of each char. The query is ASCII here because
                // values are URL-encoded and the only name is "user_id".
                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                String query = encodeParams(HomeActivity.this, postDataParams);
                wr.writeBytes(query);
                wr.flush();
                wr.close();

                BufferedInputStream in;
                // For status 400 and above the body comes from the error stream, so the server's
                // error JSON is still read. It is then ignored unless it carries the success
                // message.
                if (httpURLConnection.getResponseCode() >= 400) {
                    in = new BufferedInputStream(httpURLConnection.getErrorStream());
                } else {
                    in = new BufferedInputStream(httpURLConnection.getInputStream());
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer result = new StringBuffer();
                String current;
                // readLine drops line endings, and a '\r' is appended after each line instead. The
                // JSON parser treats that as whitespace.
                while ((current = reader.readLine()) != null) {
                    result.append(current);
                    result.append('\r');
                }
                reader.close();
                line = result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return line;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        /**
         * Runs on the main thread after the fetch; result is null when the request failed.
         */
        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.optString("status");
                    String resp_message = jsonObject.optString("message");
                    if (resp_message != null && !resp_message.equals("")) {
                        // Only this exact message counts as success; any other reply leaves the
                        // cache and the label as they were.
                        if (resp_message.equals("Get Data Successfully")) {
                            // optString returns "" for a missing key, so absent fields are stored
                            // as empty strings, not null.
                            JSONObject object = jsonObject.optJSONObject("user_info");
                            String Username = object.optString("username");
                            String TotalCoins = object.optString("coins");
                            String SessionKey = object.optString("session_id");

                            // Overwrites only these three keys; user_id and any other entries in
                            // "Spin" are kept.
                            SharedPreferences user = getSharedPreferences("Spin", MODE_PRIVATE);
                            SharedPreferences.Editor editor = user.edit();
                            editor.putString("Name", Username);
                            editor.putString("TotalCoins", TotalCoins);
                            editor.putString("SessionKey", SessionKey);
                            editor.apply();

                            // Reads back the value just written. apply() updates the in-memory
                            // preferences at once, so this sees the new coins even before the disk
                            // write finishes.
                            SharedPreferences userss = getSharedPreferences("Spin", MODE_PRIVATE);
                            String TotalCoins1 = userss.getString("TotalCoins", null);

                            totalcoin.setText(TotalCoins1);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Static bridge to the instance buildQuery, called from the inner task with the outer
     * activity.
     */
    public static String encodeParams(HomeActivity homeActivity, List<NameValuePair> params) throws UnsupportedEncodingException {
        return homeActivity.buildQuery(params);

    }

    /**
     * Plays only when the field is exactly "On". Each click creates its own MediaPlayer and
     * releases it on completion, so quick repeated taps overlap instead of cutting each other off.
     */
    public final void playClickSound() {
        if ("On".equals(sound)) {
            MediaPlayer mp = MediaPlayer.create(HomeActivity.this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /**
     * Static entry point the click handlers use to reach playClickSound on the given activity.
     */
    public static void triggerClickSound(HomeActivity targetActivity) {
        targetActivity.playClickSound();
    }

    /**
     * Returns the given activity's menu fragment, which is null only before onCreate has run.
     */
    public static GridMenuFragment getMenuFragment(HomeActivity targetActivity) {
        return targetActivity.menuFragment;
    }

    /**
     * Returns the shared ad request built in onCreate.
     */
    public static LVDOAdRequest getAdRequest(HomeActivity targetActivity) {
        return targetActivity.mAdRequest;
    }

    /**
     * Returns the interstitial created in onCreate; the lifecycle methods null-check it before
     * use.
     */
    public static LVDOInterstitialAd getInterstitialAd(HomeActivity targetActivity) {
        return targetActivity.mInterstitialAd;
    }

}
