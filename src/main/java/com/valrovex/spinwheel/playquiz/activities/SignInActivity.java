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
 * in the "Spin" preferences and opens Home.
 */
public class SignInActivity extends Activity {

    public EditTextCustom emailInput, passwordInput;
    public TextViewCustom signinButton;
    public String soundSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);

        SharedPreferences music = getSharedPreferences("SpinSound", Activity.MODE_PRIVATE);
        soundSetting = music.getString("Sound", null);

        emailInput = (EditTextCustom) findViewById(R.id.email);
        passwordInput = (EditTextCustom) findViewById(R.id.password);
        signinButton = (TextViewCustom) findViewById(R.id.signin);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (email.equals("")) {
                    Toast.makeText(SignInActivity.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(SignInActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else {
                    new SignInTask().execute(email, password);
                }
            }
        });
    }

    public final void playClickSound() {
        if ("On".equals(soundSetting)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
            mp.start();
        }
    }

    /** Stores what the other screens read about the signed-in user. */
    public final void storeUser(JSONObject userInfo) {
        SharedPreferences.Editor editor = getSharedPreferences("Spin", Activity.MODE_PRIVATE).edit();
        editor.putString("user_id", userInfo.optString("user_id"));
        editor.putString("Name", userInfo.optString("username"));
        editor.putString("Email", userInfo.optString("email"));
        editor.putString("ReferralCode", userInfo.optString("referral_code"));
        editor.putString("TotalCoins", userInfo.optString("coins"));
        editor.putString("SessionKey", userInfo.optString("session_id"));
        editor.apply();
    }

    public final void openHome() {
        Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
        Bundle bundle = ActivityOptions.makeCustomAnimation(SignInActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
        startActivity(intent, bundle);
        finish();
    }

    /** POSTs the form to BASE_URL + path and returns the body, error bodies included; null on failure. */
    public static String post(String path, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(buildQueryString(params));
            wr.flush();
            wr.close();
            BufferedInputStream is = new BufferedInputStream(connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream());
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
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

    public class SignInTask extends AsyncTask<String, Void, String> {

        public KProgressHUD progressDialog = KProgressHUD.create(SignInActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();

        @Override
        public String doInBackground(String... params) {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("email", params[0]));
            data.add(new BasicNameValuePair("password", params[1]));
            return post(Constant.SIGN_IN, data);
        }

        @Override
        public void onPostExecute(String json) {
            try {
                JSONObject response = new JSONObject(json);
                String message = response.optString("message");
                if (message.equals("Login Successfully")) {
                    storeUser(response.optJSONObject("user_info"));
                    openHome();
                } else {
                    Toast.makeText(SignInActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // missing or malformed response is ignored
            } finally {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
