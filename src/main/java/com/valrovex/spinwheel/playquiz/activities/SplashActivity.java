/*
 * Runs the launch screen: it resets the shared quiz state in Constant, seeds the sound preference
 * on first run, and, when a network is connected, fetches Firebase Remote Config into Constant's
 * endpoint strings before starting SheetConfigTask. That task posts to SHEET_URL off the main
 * thread. Back on the main thread, it parses the reply for ad settings and a version pair. If the
 * pair matches the installed app, the user goes after 3000 ms to sign-in or home, depending on
 * whether a stored user_id exists; otherwise a non-cancelable update dialog is shown. SHEET_URL is
 * assigned inside the Remote Config callback before the task is started, and the task depends on
 * that order.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valrovex.spinwheel.playquiz.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Assigned only in onCreate on the connected path; getRemoteConfig reads it from the fetch
     * callback, so on the offline path it stays null and is never read.
     */
    public FirebaseRemoteConfig remoteConfig;

    /**
     * Returns true as soon as any entry from getAllNetworkInfo is in CONNECTED state; a missing
     * ConnectivityManager or a null array gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);


        // Reset on every launch, so a new session starts at question 1 with an empty question list
        // even if a previous session left values behind in these static fields.
        Constant.QUESTION_COUNTER=1;
        Constant.contactListQuestion.clear();



        // isFirstRun sets its own flag before returning, so this block runs only on the first
        // launch; it seeds the "Sound" value that TermsActivity compares against "On".
        if (isFirstRun()) {
            SharedPreferences preferences = getSharedPreferences("SpinSound", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Sound", "On");
            editor.apply();
        }

        // Without any connected network the app says so, exits after 5000 ms and never reaches
        // sign-in or home.
        if (isNetworkAvailable(SplashActivity.this)) {

            remoteConfig = FirebaseRemoteConfig.getInstance();
            // With a minimum fetch interval of 3600 s, launches within an hour of a successful
            // fetch may be served from cached values instead of a new network request.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();

            remoteConfig.setConfigSettingsAsync(configSettings);
            // The defaults from R.xml.firebase_defaults supply any key the server has not set, so
            // the getString calls below can return defaults when nothing was fetched.
            remoteConfig.setDefaultsAsync(R.xml.firebase_defaults);

            // The listener is registered with this activity, so it is removed if the activity
            // stops before the fetch completes, and none of the code below runs in that case.
            final Task<Boolean> fetchAndActivate = remoteConfig.fetchAndActivate();
            fetchAndActivate
                    .addOnCompleteListener(SplashActivity.this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            // A failed fetch only shows a toast and does not return: the values
                            // read below then come from the last activated set or the defaults.
                            if (!task.isSuccessful()) {
                                Toast.makeText(SplashActivity.this, "Not Authenticated User", Toast.LENGTH_SHORT).show();
                            }

                            Constant.BASE_URL = getRemoteConfig(SplashActivity.this).getString("BASE_URL");
                            // BASE_URL is the gate: when it is empty, the app shows a toast and
                            // exits after 5000 ms, and none of the other keys is read and the
                            // sheet task is never started.
                            if (Constant.BASE_URL.equals("") || (Constant.BASE_URL.length() <= 0) || Constant.BASE_URL == null) {
                                Toast.makeText(SplashActivity.this, "Not Authenticated User", Toast.LENGTH_LONG).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.exit(0);
                                    }
                                }, 5000);
                                return;
                            }
                            // Each value is copied into a static Constant field for later screens;
                            // keys are read exactly as spelled here, so each must match its Remote
                            // Config key character for character.
                            Constant.CHANGE_PASSWORD = getRemoteConfig(SplashActivity.this).getString("CHANGE_PASSWORD");
                            Constant.FORGOT_PASSWORD = getRemoteConfig(SplashActivity.this).getString("FORGOT_PASSWORD");
                            Constant.COINS_HITORY = getRemoteConfig(SplashActivity.this).getString("COINS_HITORY");
                            Constant.NOTIFICATIONS = getRemoteConfig(SplashActivity.this).getString("NOTIFICATIONS");
                            Constant.REFFERAL_HITORY = getRemoteConfig(SplashActivity.this).getString("REFFERAL_HITORY");
                            Constant.SCOREBOARD = getRemoteConfig(SplashActivity.this).getString("SCOREBOARD");
                            Constant.TRANSACTION_HISTORY = getRemoteConfig(SplashActivity.this).getString("TRANSACTION_HISTORY");
                            Constant.USER_DATA = getRemoteConfig(SplashActivity.this).getString("USER_DATA");
                            Constant.SIGN_IN = getRemoteConfig(SplashActivity.this).getString("SIGN_IN");
                            Constant.SIGN_UP = getRemoteConfig(SplashActivity.this).getString("SIGN_UP");
                            Constant.WITHDRAW = getRemoteConfig(SplashActivity.this).getString("WITHDRAW");
                            Constant.REFFERAL_CODE = getRemoteConfig(SplashActivity.this).getString("REFFERAL_CODE");
                            Constant.EDIT_SPIN = getRemoteConfig(SplashActivity.this).getString("EDIT_SPIN");
                            Constant.EDIT_QUIZ = getRemoteConfig(SplashActivity.this).getString("EDIT_QUIZ");
                            Constant.EFIT_PROFILE = getRemoteConfig(SplashActivity.this).getString("EFIT_PROFILE");

                            // Must be assigned before the task starts, because doInBackground
                            // reads the URL from Constant rather than from its params.
                            Constant.SHEET_URL = getRemoteConfig(SplashActivity.this).getString("SHEET_URL");

                            // execute() runs doInBackground on a background thread and then
                            // onPostExecute on the main thread with its return value; no params
                            // are passed or used.
                            new SheetConfigTask().execute();

                        }
                    });

        } else {
            Toast.makeText(this, "Try to connect internet", Toast.LENGTH_SHORT).show();
            // As with a missing BASE_URL, the exit waits so that the toast is seen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 5000);
        }
    }

    /**
     * Static accessor for the given instance's remoteConfig; it returns null if onCreate has not
     * assigned it yet.
     */
    public static FirebaseRemoteConfig getRemoteConfig(SplashActivity dump) {
        return dump.remoteConfig;
    }

    /**
     * Uses the activity-level preferences from getPreferences, a file separate from "SpinSound"
     * and "Spin". The flag is written before returning, so a second call in the same run already
     * returns false.
     */
    public final boolean isFirstRun() {

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBeforeData", false);

        if (!ranBefore) {
            // first run of the program. Remember that it ran already.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBeforeData", true);
            editor.apply();
        }

        // True only on the first run
        return !ranBefore;
    }


    /**
     * Inner, non-static class, so onPostExecute can call SplashActivity's getPackageManager,
     * getSharedPreferences and startActivity directly; result holds the raw response text, or
     * stays null when the request throws.
     */
    public class SheetConfigTask extends AsyncTask<String, Void, String> {

        public String result = null;

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(String... params) {

            HttpURLConnection conn = null;
            try {
                String targetURL;
                URL url;

                targetURL = Constant.SHEET_URL;
                url = new URL(targetURL);
                conn = (HttpURLConnection) url.openConnection();
                // Sends a POST with an empty body: the output stream is opened, flushed and closed
                // without writing any bytes before the response code is read.
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                new ArrayList<>();

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.flush();
                wr.close();

                //Get Response
                BufferedInputStream is;
                // For status 400 and above the body is read from getErrorStream, so an error page
                // comes back as result instead of throwing here, and it then fails later in
                // parsing.
                if (conn.getResponseCode() >= 400) {
                    is = new BufferedInputStream(conn.getErrorStream());
                } else {
                    is = new BufferedInputStream(conn.getInputStream());
                }
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // readLine strips line breaks and '\r' is appended in their place; the parser only
                // searches for braces, so the separator does not affect it.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                result = response.toString();

            } catch (Exception e) {
                // Any failure (a bad URL or an I/O error) leaves result null, and the finally
                // block disconnects in every case.
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {

            // The sheet response wraps a JSON object; take the inner table object
            try {

                // fisrtIdx is the second '{' in the text and lastIdx is the last '}', which
                // substring excludes. Example: for x({"s":1,"table":{"rows":[]}}); the cut gives
                // {"rows":[]}. This assumes that no other '{' comes before the table object.
                int fisrtIdx = result.indexOf("{", result.indexOf("{") + 1);
                int lastIdx = result.lastIndexOf("}");
                String resultData = result.substring(fisrtIdx, lastIdx);

                JSONObject jsonObject = new JSONObject(resultData);
                JSONArray jsonArray = new JSONArray();
                // Every row is handled in turn and each one overwrites the same Constant fields,
                // so with several rows the last one decides the ad values; the version check and
                // its navigation or dialog run once per row.
                jsonArray = jsonObject.getJSONArray("rows");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONArray subArray = new JSONArray();
                    // Each row needs at least six cells. Fewer throw, and the catch below tells the
                    // user and closes the splash.
                    subArray = object.getJSONArray("c");
                    JSONObject adddataCell = subArray.getJSONObject(0);
                    String adddata = adddataCell.getString("v");
                    JSONObject bannerAdsCell = subArray.getJSONObject(1);
                    String bannerAds = bannerAdsCell.getString("v");
                    JSONObject interstitialAdsCell = subArray.getJSONObject(2);
                    String gInterstisialAds = interstitialAdsCell.getString("v");
                    // Cells 0–2 and 5 use the raw value "v", while the two version cells use the
                    // formatted "f" text, and that text is what gets compared with the installed
                    // version.
                    JSONObject versionCodeCell = subArray.getJSONObject(3);
                    String versioncode = versionCodeCell.getString("f");
                    JSONObject versionNameCell = subArray.getJSONObject(4);
                    String versionname = versionNameCell.getString("f");
                    JSONObject addKeyCell = subArray.getJSONObject(5);
                    String addkey = addKeyCell.getString("v");

                    // TermsActivity loads an interstitial only when ADDDATA is "Yes", and it
                    // passes ADD_KEY to the ad SDK's init.
                    Constant.ADDDATA = adddata;
                    Constant.BANNER_ADS = bannerAds;
                    Constant.G_INTERSTITIAL_ADS = gInterstisialAds;
                    Constant.ADD_KEY = addkey;

                    String playstoreVersionCode = null, playstoreVersionName = null;

                    try {
                        // versionCode is turned into its decimal string so it can be compared as
                        // text; if the lookup throws, both values stay null, equals is false, and
                        // the update dialog is shown.
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        playstoreVersionName = pInfo.versionName;
                        playstoreVersionCode = String.valueOf(pInfo.versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Both values must match as exact strings. Example: sheet "12" and "1.2"
                    // against installed 12 and "1.2" proceeds, while "1.2.0" as the sheet's name
                    // would open the update dialog.
                    if (versioncode.equals(playstoreVersionCode) && versionname.equals(playstoreVersionName)) {

                        // The 3000 ms delay keeps the splash visible. The user_id in the "Spin"
                        // preferences picks SignInActivity when it is absent and HomeActivity when
                        // it is present, and finish removes the splash from the back stack in
                        // either case.
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {

                                SharedPreferences spin = getSharedPreferences("Spin", MODE_PRIVATE);
                                String user_id = spin.getString("user_id", null);

                                if (user_id == null) {
                                    Intent mainIntent = new Intent(SplashActivity.this, SignInActivity.class);
                                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(SplashActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                                    startActivity(mainIntent, bndlanimation);
                                    finish();

                                } else {

                                    Intent mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(SplashActivity.this, R.anim.left_to_right2, R.anim.right_to_left2).toBundle();
                                    startActivity(mainIntent, bndlanimation);
                                    finish();

                                }

                            }
                        }, 3000);


                    } else {
                        LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);
                        View subView = inflater.inflate(R.layout.updateapp, null);
                        // With cancelation by back and by touch outside both disabled, the ok
                        // button is the only way out of the dialog, and it leads to the store
                        // while the splash stays open behind it.
                        final AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this).create();
                        dialog.setView(subView);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        View ok = subView.findViewById(R.id.ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The flags open the store in its own task, kept out of history;
                                // if no app handles the market scheme, ActivityNotFoundException
                                // falls back to a web address for a browser.
                                Uri uri = Uri.parse("market://details?id=com.valrovex.spinwheel.playquiz");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.valrovex.spinwheel.playquiz")));
                                }
                            }
                        });

                        dialog.show();
                        // Called after show, once the dialog's window exists, to stretch it to
                        // full width with content height.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            } catch (Exception e) {
                // No reply (null), an error page or a short row: the user is told and the app
                // closes.
                e.printStackTrace();
                Toast.makeText(SplashActivity.this, "Try Again Later", Toast.LENGTH_LONG).show();
                // Unlike the other failure paths, this one calls finish on the splash rather than
                // System.exit.
                finish();
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

}
