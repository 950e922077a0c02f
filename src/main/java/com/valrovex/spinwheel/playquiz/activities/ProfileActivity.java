/*
 * Shows the signed-in user's profile from the "Spin" preferences and lets the user rename
 * themselves with a POST to the server. onCreate fills the username, email and coin views from
 * stored values and wires the buttons. When ads are switched on, it also starts an interstitial
 * that is shown as soon as it loads. Tapping the save text builds an UpdateProfileTask, whose
 * spinner appears on construction; the request runs off the UI thread, and onPostExecute saves the
 * new name locally only on the exact success message. The back key, the drawer button and the
 * change-password link each open another screen and finish this one.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.EditTextCustom;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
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

/**
 * This activity is its own interstitial listener; of those callbacks, only the load callback does
 * any work.
 */
public class ProfileActivity extends Activity implements LVDOInterstitialListener{
    public ImageView drawerButton;
    /**
     * soundSetting is read once in onCreate and decides whether playClickSound plays anything;
     * userId and sessionKey come from the stored login data and are sent with the profile update.
     */
    public String soundSetting, sessionKey, userId;
    public TextViewCustom signupText,changePasswordText, coinsText, emailText;
    public EditTextCustom usernameInput;

    public String adKey;
    public LVDOInterstitialAd interstitialAd;
    public LVDOAdRequest adRequest;

    public EarnCode earnCode;

    /**
     * Back opens HomeActivity with the slide animation and finishes this activity instead of
     * popping the back stack.
     */
    @Override
    public void onBackPressed() {
        playClickSound();
        Intent intent = new Intent(ProfileActivity.this, HomeActivity.class);
        Bundle bundlebutton = ActivityOptions.makeCustomAnimation(ProfileActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
        startActivity(intent, bundlebutton);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        // adKey is used only inside the ADDDATA check below, so it has no effect when ads are off.
        adKey = Constant.ADD_KEY;
        earnCode = new EarnCode();
        View adViewContainer = findViewById(R.id.linear_add);
        earnCode.loadGoogleBannerAds(this, adViewContainer);

        //Load Interstitial Ad
        if(Constant.ADDDATA.equals("Yes")) {
            // The interstitial is created only when Constant.ADDDATA is exactly "Yes"; otherwise
            // interstitialAd stays null, which is why every lifecycle override checks it first.
            adRequest = new LVDOAdRequest(this);
            // Both init callbacks are empty and loadAd is called right after without waiting for
            // onSuccess, so an init error does not stop the load attempt.
            Chocolate.init(this, adKey, adRequest, new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String msg) {
                }
            });

            // Passing this activity as listener routes the load result to onInterstitialLoaded,
            // which shows the ad at once.
            interstitialAd = new LVDOInterstitialAd(this, this);
            interstitialAd.loadAd(adRequest);
        }

        // The sound switch lives in its own "SpinSound" file; a missing value stays null and keeps
        // clicks silent.
        SharedPreferences music = getSharedPreferences("SpinSound", Activity.MODE_PRIVATE);
        soundSetting = music.getString("Sound", null);

        usernameInput = (EditTextCustom) findViewById(R.id.username);
        emailText = (TextViewCustom) findViewById(R.id.email);
        coinsText = (TextViewCustom) findViewById(R.id.coins);

        // All account data comes from the "Spin" file, and each value is displayed as stored, with
        // " Coins" appended to the count.
        SharedPreferences sharedPreferencescoins = getSharedPreferences("Spin", Activity.MODE_PRIVATE);
        String coins = sharedPreferencescoins.getString("TotalCoins", null);
        coinsText.setText(coins + " Coins");

        String name = sharedPreferencescoins.getString("Name", null);
        usernameInput.setText(name);

        String email = sharedPreferencescoins.getString("Email", null);

        emailText.setText(email);
        userId = sharedPreferencescoins.getString("user_id", null);
        sessionKey = sharedPreferencescoins.getString("SessionKey", null);

        signupText = (TextViewCustom) findViewById(R.id.signup);

        //SignUp Button Click Listener
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();

                // An empty name is refused with a toast; the text is not trimmed, so a name of
                // only spaces is still sent.
                if(!usernameInput.getText().toString().equals("")) {
                    // The three strings must stay in the order doInBackground reads them:
                    // params[0] user id, params[1] new name, params[2] session key.
                    new UpdateProfileTask().execute(

                            userId,
                            usernameInput.getText().toString(),
                            sessionKey);
                }  else
                    Toast.makeText(ProfileActivity.this, "Please Enter User Name", Toast.LENGTH_SHORT).show();
            }
        });

        changePasswordText = (TextViewCustom) findViewById(R.id.signin);
        // The link text is underlined by rendering it as HTML.
        changePasswordText.setText(Html.fromHtml("<u>Change Password</u>"));
        changePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // The spinner cannot be cancelled and stays for Constant.CHANGE_SCREEN_TIME_OUT
                // milliseconds; the delayed runnable then dismisses it, opens
                // ChangePasswordActivity and finishes this screen.
                final KProgressHUD hud = KProgressHUD.create(ProfileActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        Intent intent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
                        Bundle bundlebutton = ActivityOptions.makeCustomAnimation(ProfileActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                        startActivity(intent, bundlebutton);
                        finish();
                    }
                }, Constant.CHANGE_SCREEN_TIME_OUT);

            }
        });

        drawerButton = (ImageView) findViewById(R.id.btn_drawwer);

        //Drawer Button Click listener
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                Intent intent = new Intent(ProfileActivity.this, HomeActivity.class);
                Bundle bundlebutton = ActivityOptions.makeCustomAnimation(ProfileActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
                startActivity(intent, bundlebutton);
                finish();
            }
        });
    }

    // sound on button click
    public final void playClickSound() {
        // Putting the constant first keeps a null setting silent instead of throwing; each click
        // creates a new player that releases itself when playback completes.
        if ("On".equals(soundSetting)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }


    /**
     * Runs one profile update: doInBackground returns the raw response body, or null when any step
     * fails, and onPostExecute turns it into a toast and dismisses the spinner in its finally
     * block.
     */
    public class UpdateProfileTask extends AsyncTask<String, Void, String> {

        /**
         * Being a field initializer, this runs at new UpdateProfileTask() on the UI thread, so the
         * spinner is already showing before execute is called.
         */
        public KProgressHUD progressDialog = KProgressHUD.create(ProfileActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();

        /**
         * Stays null unless the whole body was read, and that null is what reaches onPostExecute
         * after a failure.
         */
        public String responseBody = null;

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {

            HttpURLConnection connection = null;
            List<NameValuePair> myData = null;
            try {
                // The endpoint is the base URL joined with Constant.EFIT_PROFILE.
                String myurl = Constant.BASE_URL + Constant.EFIT_PROFILE;
                URL url = new URL(myurl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                myData = new ArrayList<NameValuePair>();
                myData.add(new BasicNameValuePair("user_id", params[0]));
                myData.add(new BasicNameValuePair("username", params[1]));
                myData.add(new BasicNameValuePair("session_id", params[2]));


                //Send request
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                // The body is form-encoded by buildQueryString; writeBytes keeps only the low byte
                // of each char, which loses nothing here because URLEncoder output is ASCII.
                wr.writeBytes(buildQueryString(myData));
                wr.flush();
                wr.close();

                //Get Response
                BufferedInputStream is;
                // A status of 400 or more is read from the error stream, so the server's error
                // body still reaches onPostExecute and its message can be toasted.
                if (connection.getResponseCode() >= 400) {
                    is = new BufferedInputStream(connection.getErrorStream());
                } else {
                    is = new BufferedInputStream(connection.getInputStream());
                }
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // Each line is followed by '\r', so the body ends with a carriage return, which
                // JSONObject skips as whitespace.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                responseBody = response.toString();

                return responseBody;


            } catch (Exception e) {
                // Any failure, such as no network or a malformed URL, ends here with responseBody
                // still null.
                e.printStackTrace();
            } finally {
                // Runs on both the success and failure paths, after the return value has been
                // chosen.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return responseBody;

        }


        @Override
        public void onProgressUpdate(Void... values) {


        }

        @Override
        public void onPostExecute(String json) {

            try {

                // A null or non-JSON body makes this throw, and the catch below shows "Try Again
                // Later".
                JSONObject jsonResponse = new JSONObject(json);

                String status = jsonResponse.optString("status");
                String message = jsonResponse.optString("message");
                // Only this exact server text counts as success; any other message, including the
                // empty string optString gives when the key is missing, is toasted as is and the
                // stored name stays unchanged.
                if (message != null && !message.equals("") && message.equals("Profile Update Sucessfully")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("Spin", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    // The name is read from the input again at this point, so an edit made while
                    // the request was running is what gets saved.
                    editor1.putString("Name", usernameInput.getText().toString());
                    editor1.apply();
                    Toast.makeText(ProfileActivity.this, "Profile Update Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(ProfileActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
            } finally {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }


        }

    }


    /**
     * Joins each pair as name=value with '&' between pairs, URL-encoding both sides as UTF-8;
     * user_id 7, username "a b" and session_id x give user_id=7&username=a+b&session_id=x, and an
     * empty list gives an empty string.
     */
    public final String buildQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
        }

        return result.toString();
    }

    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd lvdoInterstitialAd) {
        // The ad is shown the moment it finishes loading, whatever the user is doing on this
        // screen at the time.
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

    /**
     * These three overrides pass the lifecycle on to the interstitial, calling it before the
     * superclass, and skip it when ads are off and it is null.
     */
    @Override
    public void onDestroy() {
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
}
