/*
 * Screen where a signed-in user changes their password. onCreate loads banner ads and, when
 * Constant.ADDDATA is "Yes", sets up an interstitial that is shown as soon as it loads. It then
 * reads the sound setting and the stored user id and session key, and wires the submit and drawer
 * buttons. Submit validates the three fields locally and then starts PasswordChangeTask. That task
 * POSTs a form body built by encodeParams and shows the server's message as a toast. Back and the
 * drawer button both open ProfileActivity with a slide animation and finish this screen. Resume,
 * pause and destroy are forwarded to the interstitial when it exists.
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
 * Change user password Activity
 */
public class ChangePasswordActivity extends Activity implements
        LVDOInterstitialListener {

    public EditTextCustom oldPasswordField, newPasswordField, rePasswordField;
    public TextViewCustom signupButton;
    /**
     * Read from the "Spin" preferences and null if absent. Both are sent to the server unchanged
     * when the task runs.
     */
    public String userId;
    public String sessionKey;

    /**
     * Only the exact value "On" enables click sounds. Null (unset) or any other value keeps them
     * silent.
     */
    public String soundSetting;
    public ImageView drawerButton;

    // Initialize LVDO Ads SDK
    public String adKey;
    /**
     * Stays null unless ADDDATA is "Yes". Every lifecycle method therefore checks for null before
     * using it.
     */
    public LVDOInterstitialAd interstitialAd;
    public LVDOAdRequest adRequest;

    public EarnCode earnCode;

    @Override
    public void onBackPressed() {

        // play back sound
        playClickSound();

        // Replaces the default back behaviour: instead of returning to whatever was underneath, it
        // explicitly opens ProfileActivity with a custom animation and finishes this activity.
        Intent i = new Intent(ChangePasswordActivity.this, ProfileActivity.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
                ChangePasswordActivity.this, R.anim.left_to_right,
                R.anim.right_to_left).toBundle();
        ChangePasswordActivity.this.startActivity(i, bndlanimation);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.changepassword);

        // Initialize LVDO
        adKey = Constant.ADD_KEY;

        // Banner ads are loaded whatever the ADDDATA flag says. Only the interstitial depends on
        // that flag.
        earnCode = new EarnCode();

        // load the banner ads
        earnCode.loadGoogleBannerAds(ChangePasswordActivity.this,
                findViewById(R.id.linear_add));

        // A case-sensitive comparison, so only the exact text "Yes" turns on the interstitial
        // setup.
        if (Constant.ADDDATA.equals("Yes")) {
            adRequest = new LVDOAdRequest(this);

            // Initialize LVDO
            Chocolate.init(this, adKey, adRequest, new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String error) {
                }
            });

            // load ads into memory
            interstitialAd = new LVDOInterstitialAd(this, this);
            // Loading starts right after init without waiting for onSuccess. Once loaded,
            // onInterstitialLoaded shows the ad at once.
            interstitialAd.loadAd(adRequest);
        }


        // get sound settings
        SharedPreferences preferencesSound = getSharedPreferences("SpinSound", MODE_PRIVATE);
        soundSetting = preferencesSound.getString("Sound", null);

        // get shared preference
        SharedPreferences preferences = getSharedPreferences("Spin", MODE_PRIVATE);
        userId = preferences.getString("user_id", null);
        sessionKey = preferences.getString("SessionKey", null);

        // Assign Id
        oldPasswordField = (EditTextCustom) findViewById(R.id.oldpassword);
        newPasswordField = (EditTextCustom) findViewById(R.id.newpassword);
        rePasswordField = (EditTextCustom) findViewById(R.id.repassword);
        signupButton = (TextViewCustom) findViewById(R.id.signup);

        // The checks run in order and report only the first failure: empty current password, empty
        // new, empty retype, then a mismatch. Values are not trimmed, so a field holding only
        // spaces counts as filled. Only when every check passes is PasswordChangeTask started with
        // userId, old password, new password and sessionKey, which doInBackground reads as
        // params[0] to params[3].
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // play click sound
                playClickSound();

                // get old password from field
                String oldPasswordString = oldPasswordField.getText().toString();
                // get new password from field
                String newPasswordString = newPasswordField.getText().toString();
                // get retype password from field
                String rePasswordString = rePasswordField.getText().toString();

                // validate all fields
                if (oldPasswordString.equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Enter Current Password",
                            Toast.LENGTH_SHORT).show();
                } else if (newPasswordString.equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Enter New Password",
                            Toast.LENGTH_SHORT).show();
                } else if (rePasswordString.equals("")) {
                    Toast.makeText(ChangePasswordActivity.this,
                            "Enter Retype New Password", Toast.LENGTH_SHORT).show();
                } else if (!newPasswordString.equals(rePasswordString)) {
                    Toast.makeText(ChangePasswordActivity.this,
                            "New Password And Retype Password Do Not Match",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // start the password changing task if all the data is valid
                    new PasswordChangeTask().execute(userId, oldPasswordString,
                            newPasswordString, sessionKey);

                }

            }
        });

        // The drawer button does the same navigation as onBackPressed.
        drawerButton = (ImageView) findViewById(R.id.btn_drawwer);

        drawerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // play click sound
                playClickSound();

                Intent i = new Intent(ChangePasswordActivity.this, ProfileActivity.class);
                Bundle bndlanimation = ActivityOptions
                        .makeCustomAnimation(ChangePasswordActivity.this,
                                R.anim.left_to_right, R.anim.right_to_left)
                        .toBundle();
                ChangePasswordActivity.this.startActivity(i, bndlanimation);
                finish();

            }
        });

    }

    // play click sound
    public final void playClickSound() {
        // Written as "On".equals(...) so a null setting is simply false.
        if ("On".equals(soundSetting)) {
            // play click sound
            MediaPlayer mp = MediaPlayer.create(ChangePasswordActivity.this,
                    R.raw.clickmp);
            // A new player is created for each click and released when playback completes.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    // start downloading the password changing stuff
    public class PasswordChangeTask extends AsyncTask<String, Void, String> {

        /**
         * Remains null if any exception occurs during the request.
         */
        public String responseString = null;
        /**
         * This initializer runs when the task object is constructed, which happens on the UI
         * thread in the click handler before execute. So the spinner is visible before the request
         * starts. It cannot be cancelled by the user and is dismissed only in onPostExecute.
         */
        public KProgressHUD progressDialog = KProgressHUD
                .create(ChangePasswordActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f)
                .setBackgroundColor(Color.parseColor("#80000000")).show();

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public String doInBackground(String... params) {

            HttpURLConnection connection = null;

            try {

                // base url + endpoint
                String url = Constant.BASE_URL + Constant.CHANGE_PASSWORD;

                URL get = new URL(url);
                connection = (HttpURLConnection) get.openConnection();

                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                // Output must be enabled before getOutputStream can be used to send the form body.
                connection.setDoOutput(true);

                // add data in name value pair
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The field names are what the server receives, and their order follows the
                // arguments given to execute.
                nameValuePairs.add(new BasicNameValuePair("user_id", params[0]));
                nameValuePairs.add(new BasicNameValuePair("old_password", params[1]));
                nameValuePairs.add(new BasicNameValuePair("new_password", params[2]));
                nameValuePairs.add(new BasicNameValuePair("session_id", params[3]));

                // set parameters
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                // writeBytes keeps only the low byte of each char. The body is still sent intact
                // because the names are ASCII literals and URLEncoder output is ASCII.
                wr.writeBytes(encodeParams(nameValuePairs));
                wr.flush();
                wr.close();

                BufferedInputStream in = null;
                int responseCode = connection.getResponseCode();
                // For a status of 400 or above, the error stream is read instead, so a JSON error
                // message from the server is still parsed and shown.
                if (responseCode >= 400) {
                    in = new BufferedInputStream(connection.getErrorStream());
                } else {
                    in = new BufferedInputStream(connection.getInputStream());
                }

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Each line gets a '\r' appended, so {"a":1} arrives as {"a":1}\r. JSONObject
                    // parsing ignores the trailing whitespace.
                    result.append(line).append('\r');
                }
                reader.close();
                responseString = result.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnect runs whether the request succeeded or threw.
                if (connection != null)
                    connection.disconnect();
            }

            // After any exception this is still null. Parsing then throws in onPostExecute and is
            // caught, which shows "Try Again Later"; the HUD is still dismissed.
            return responseString;
        }

        @Override
        public void onPostExecute(String result) {

            try {

                // create json object
                JSONObject jsonResponse = new JSONObject(result);

                // The status is read but not used. The toast shows the message whether the change
                // succeeded or failed, and a missing message gives an empty toast because
                // optString returns "".
                jsonResponse.optString("status");
                String message = jsonResponse.optString("message");

                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT)
                        .show();

            } catch (Exception ex) {
                // Any parsing problem, including a null result or a non-JSON body, shows this
                // generic text instead.
                Toast.makeText(ChangePasswordActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
            } finally {
                // In the finally block, so the spinner is dismissed on both the success path and
                // the error path.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }

    };

    // join the name=value pairs into a form body
    public final String encodeParams(List<NameValuePair> params)
            throws UnsupportedEncodingException {
        // Names are written as given and values are URL-encoded. For example, [("user_id","7"),
        // ("old_password","a b")] becomes "user_id=7&old_password=a+b". An empty list gives "".
        StringBuilder encodedParams = new StringBuilder();
        boolean isFirst = true;
        for (NameValuePair param : params) {
            if (isFirst) {
                isFirst = false;
            } else {
                encodedParams.append("&");
            }
            // String.valueOf turns a null value into the text "null", so a missing user id or
            // session key is sent as "null".
            encodedParams.append(param.getName()).append("=")
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return encodedParams.toString();
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // The ad view is destroyed before super.onDestroy().
            interstitialAd.destroyView();
        }
        super.onDestroy();
    }

    /**
     * Shows the ad through the stored field rather than the parameter.
     */
    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd interstitialAd) {
        // Display the ad
        this.interstitialAd.show();
    }

    @Override
    public void onInterstitialFailed(LVDOInterstitialAd interstitialAd,
                                     LVDOConstants.LVDOErrorCode lvdoErrorCode) {
        // handle the error if you want
    }

    @Override
    public void onInterstitialShown(LVDOInterstitialAd interstitialAd) {
        // handle shown event here
    }

    @Override
    public void onInterstitialClicked(LVDOInterstitialAd interstitialAd) {
        // handle clicked event here
    }

    @Override
    public void onInterstitialDismissed(LVDOInterstitialAd interstitialAd) {

    }

    @Override
    public void onResume() {

        if (interstitialAd != null) {
            // Forwarded before super.onResume().
            interstitialAd.onResume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        if (interstitialAd != null) {
            // Forwarded before super.onPause().
            interstitialAd.onPause();
        }

        super.onPause();
    }

}
