/*
 * Drives the account screen from one layout: the signUpMode field, switched by setSignUpMode,
 * decides which inputs are shown, checked and sent. Each server call is a FormTask subclass. Its
 * doInBackground builds the form and calls the static post helper, and its onAnswer branches on
 * the exact text of the reply's message field. Sign-up is split across two lifecycle steps: the
 * click only clears Constant.PHONE_NUMBER and opens verification, and onResume registers once that
 * value is non-empty. WithdrawActivity reuses post and reads the id, session key and coins that
 * storeUser writes.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.EditTextCustom;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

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

/**
 * Sign-in screen: posts the email and password to the server and, on success, stores the account
 * in the "Spin" preferences and opens Home. Its sign-up mode asks for a name and a mobile number
 * too, has the number verified by VerifyPhoneActivity, registers the account with the verified
 * number and then applies a friend's referral code, if one was given. "Forgot Password?" asks the
 * server to send a new password.
 */
public class SignInActivity extends Activity {

    public EditTextCustom emailInput, passwordInput, usernameInput, phoneInput, referralInput;
    public TextViewCustom signinButton, headingText, signupLink;
    /**
     * Read once in onCreate, so a change to the stored sound setting while this screen is open is
     * not picked up.
     */
    public String soundSetting;
    /**
     * Starts false, so the screen opens in sign-in mode. Only setSignUpMode changes it, and both
     * the submit handler and onResume read it.
     */
    public boolean signUpMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);

        SharedPreferences music = getSharedPreferences("SpinSound", Activity.MODE_PRIVATE);
        soundSetting = music.getString("Sound", null);

        emailInput = (EditTextCustom) findViewById(R.id.email);
        passwordInput = (EditTextCustom) findViewById(R.id.password);
        signinButton = (TextViewCustom) findViewById(R.id.signin);
        usernameInput = (EditTextCustom) findViewById(R.id.username);
        phoneInput = (EditTextCustom) findViewById(R.id.phone);
        referralInput = (EditTextCustom) findViewById(R.id.referral);
        headingText = (TextViewCustom) findViewById(R.id.heading);
        signupLink = (TextViewCustom) findViewById(R.id.signuplink);
        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                setSignUpMode(!signUpMode);
            }
        });
        findViewById(R.id.forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                showForgotPassword();
            }
        });
        findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                startActivity(new Intent(SignInActivity.this, TermsActivity.class));
            }
        });
        // Checks stop at the first empty field, in this order: user name (sign-up only), email,
        // password, mobile (sign-up only). Name, email and mobile are trimmed, but the password is
        // sent exactly as typed, so surrounding spaces count.
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (signUpMode && usernameInput.getText().toString().trim().equals("")) {
                    Toast.makeText(SignInActivity.this, "Please Enter User Name", Toast.LENGTH_SHORT).show();
                } else if (email.equals("")) {
                    Toast.makeText(SignInActivity.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(SignInActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else if (signUpMode && phoneInput.getText().toString().trim().equals("")) {
                    Toast.makeText(SignInActivity.this, "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (signUpMode) {
                    // The account is registered once the number is verified, in onResume.
                    Constant.PHONE_NUMBER = "";
                    // With the old number cleared just above, only a number set after this point
                    // can start registration in onResume.
                    Intent intent = new Intent(SignInActivity.this, VerifyPhoneActivity.class);
                    intent.putExtra("mobile", phoneInput.getText().toString().trim());
                    startActivity(intent);
                } else {
                    // The task is constructed here on the UI thread, which also shows its spinner.
                    // The email and password arrive in doInBackground as params[0] and params[1].
                    new SignInTask().execute(email, password);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first start and on every return to the screen, and the empty-string check
        // keeps it idle until a number has been set. The value is copied and cleared before the
        // task starts, so a later resume cannot register the same account twice. The form fields
        // are read now, not at the time of the click, so any edits made in between are what gets
        // sent.
        if (signUpMode && !Constant.PHONE_NUMBER.equals("")) {
            String verifiedNumber = Constant.PHONE_NUMBER;
            Constant.PHONE_NUMBER = "";
            new SignUpTask().execute(usernameInput.getText().toString().trim(), emailInput.getText().toString().trim(),
                    passwordInput.getText().toString(), verifiedNumber);
        }
    }

    /**
     * Hides the three sign-up inputs with GONE rather than INVISIBLE, so the layout closes up
     * around them. Hidden fields keep their text, so switching back restores what was typed.
     */
    public final void setSignUpMode(boolean signUp) {
        signUpMode = signUp;
        int visibility = signUp ? View.VISIBLE : View.GONE;
        usernameInput.setVisibility(visibility);
        phoneInput.setVisibility(visibility);
        referralInput.setVisibility(visibility);
        headingText.setText(signUp ? "Sign Up" : "Sign In");
        signinButton.setText(signUp ? "Sign Up" : "Sign In");
        signupLink.setText(signUp ? "Already have an account? Sign In" : "New here? Create an account");
    }

    /**
     * Inflates a fresh dialog on each call, with its own email field. An empty email keeps the
     * dialog open and shows a toast. Otherwise the dialog closes before the request starts,
     * leaving only the task's spinner.
     */
    public final void showForgotPassword() {
        View view = getLayoutInflater().inflate(R.layout.forgotpassword, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        final EditTextCustom forgotEmail = (EditTextCustom) view.findViewById(R.id.email);
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                String email = forgotEmail.getText().toString().trim();
                if (email.equals("")) {
                    Toast.makeText(SignInActivity.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    new ForgotPasswordTask().execute(email);
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Plays only when the setting is exactly On, and putting the literal first keeps a null
     * setting from throwing. Each click gets its own MediaPlayer, which its completion listener
     * releases.
     */
    public final void playClickSound() {
        if ("On".equals(soundSetting)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /** Stores what the other screens read about the signed-in user. */
    public final void storeUser(JSONObject userInfo) {
        // Maps server keys to the preference keys other screens read: for example, username
        // becomes Name, coins becomes TotalCoins and session_id becomes SessionKey. optString
        // writes an empty string for any missing key. apply updates the in-memory preferences at
        // once, which is why SignUpTask can read user_id back straight after. If the reply has no
        // user_info, userInfo is null and the first call throws; FormTask's catch absorbs this, so
        // Home is not opened.
        SharedPreferences.Editor editor = getSharedPreferences("Spin", Activity.MODE_PRIVATE).edit();
        editor.putString("user_id", userInfo.optString("user_id"));
        editor.putString("Name", userInfo.optString("username"));
        editor.putString("Email", userInfo.optString("email"));
        editor.putString("ReferralCode", userInfo.optString("referral_code"));
        editor.putString("TotalCoins", userInfo.optString("coins"));
        editor.putString("SessionKey", userInfo.optString("session_id"));
        editor.apply();
    }

    /**
     * finish removes this screen from the back stack, so Back from Home does not return to the
     * form.
     */
    public final void openHome() {
        Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
        Bundle bundle = ActivityOptions.makeCustomAnimation(SignInActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
        startActivity(intent, bundle);
        finish();
    }

    /** POSTs the form to BASE_URL + path and returns the body, error bodies included; null on failure. */
    public static String post(String path, List<NameValuePair> params) {
        // Runs on each task's background thread. The status is read first so that responses of 400
        // and above are read from the error stream; a server's JSON error text therefore still
        // reaches onAnswer and is toasted. Any exception from connecting to reading is printed and
        // becomes null, and the JSONObject constructor in onPostExecute then fails on that null.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is enough here because the
            // query string is pure ASCII after URL encoding.
            wr.writeBytes(buildQueryString(params));
            wr.flush();
            wr.close();
            BufferedInputStream is = new BufferedInputStream(connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream());
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                // readLine strips the line breaks, and each line gets a trailing '\r' instead.
                // JSON treats '\r' as whitespace, so the reply still parses.
                response.append(line).append('\r');
            }
            rd.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Joins the pairs as name=value with '&', URL-encoding both in UTF-8. */
    public static String buildQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (NameValuePair pair : params) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Success is recognised only by the exact message Login Successfully. Any other message,
     * including a server error text, is toasted and the user stays on the form.
     */
    public class SignInTask extends FormTask {

        @Override
        public String doInBackground(String... params) {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("email", params[0]));
            data.add(new BasicNameValuePair("password", params[1]));
            return post(Constant.SIGN_IN, data);
        }

        @Override
        public void onAnswer(JSONObject response, String message) {
            if (message.equals("Login Successfully")) {
                storeUser(response.optJSONObject("user_info"));
                openHome();
            } else {
                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** A task that posts a form and hands the server's answer to onAnswer, with the spinner shown meanwhile. */
    public abstract class FormTask extends AsyncTask<String, Void, String> {

        /**
         * Built in the field initializer, so the spinner appears when the task object is
         * constructed on the UI thread, before execute. setCancellable(false) keeps the user from
         * dismissing it mid-request.
         */
        public KProgressHUD progressDialog = KProgressHUD.create(SignInActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();

        public abstract void onAnswer(JSONObject response, String message);

        /**
         * onAnswer is reached only when the reply parses as a JSON object. The message is
         * optString's empty string when the key is absent, so it is never null. The finally block
         * hides the spinner on every path, including exceptions thrown by onAnswer itself.
         */
        @Override
        public void onPostExecute(String json) {
            try {
                JSONObject response = new JSONObject(json);
                onAnswer(response, response.optString("message"));
            } catch (Exception e) {
                // missing or malformed response is ignored
            } finally {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * The params arrive in the order onResume passes them: username, email, password, verified
     * number. The referral field is read only after registration succeeds. When it is filled, the
     * user_id and SessionKey that storeUser just wrote are sent with it, and the chained task
     * shows its own spinner.
     */
    public class SignUpTask extends FormTask {

        @Override
        public String doInBackground(String... params) {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("username", params[0]));
            data.add(new BasicNameValuePair("email", params[1]));
            data.add(new BasicNameValuePair("password", params[2]));
            data.add(new BasicNameValuePair("phone", params[3]));
            return post(Constant.SIGN_UP, data);
        }

        @Override
        public void onAnswer(JSONObject response, String message) {
            if (message.equals("Registration Successfully")) {
                storeUser(response.optJSONObject("user_info"));
                String referralCode = referralInput.getText().toString().trim();
                if (referralCode.equals("")) {
                    openHome();
                } else {
                    SharedPreferences spin = getSharedPreferences("Spin", Activity.MODE_PRIVATE);
                    new ReferralCodeTask().execute(spin.getString("user_id", null), spin.getString("SessionKey", null), referralCode);
                }
            } else {
                Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Gives the referrer the server's bonus; the new account opens Home whatever the answer. */
    public class ReferralCodeTask extends FormTask {

        @Override
        public String doInBackground(String... params) {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("user_id", params[0]));
            data.add(new BasicNameValuePair("session_id", params[1]));
            data.add(new BasicNameValuePair("referral_code", params[2]));
            return post(Constant.REFFERAL_CODE, data);
        }

        /**
         * Home opens on any parsed reply. If the request fails or the reply does not parse,
         * onAnswer is skipped, and the already-stored user stays on this screen.
         */
        @Override
        public void onAnswer(JSONObject response, String message) {
            Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
            openHome();
        }
    }

    public class ForgotPasswordTask extends FormTask {

        @Override
        public String doInBackground(String... params) {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("email", params[0]));
            return post(Constant.FORGOT_PASSWORD, data);
        }

        @Override
        public void onAnswer(JSONObject response, String message) {
            Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
