/*
 * Fetches the notification list from the server with an empty POST and shows it in a ListView, or
 * shows the no-data view when the server reports an error. onCreate sets up the banner and the
 * optional interstitial, reads the sound setting, wires the back button, then starts
 * NotificationFetchTask. The task's spinner appears when the task object is constructed, the
 * request runs on a background thread, and onPostExecute parses the JSON on the UI thread, fills
 * dataNotifications, attaches the adapter and dismisses the spinner. Back navigation and the ad
 * lifecycle forwarding work as on the invite screen.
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
import android.widget.ListView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterNotification;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.valrovex.spinwheel.playquiz.utils.DataNotification;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends Activity implements LVDOInterstitialListener {
    public TextViewCustom noDataView;
    /**
     * Null unless the ad flag is "Yes" in onCreate; the lifecycle overrides check for null before
     * use.
     */
    public LVDOInterstitialAd interstitialAd;
    public LVDOAdRequest adRequest;
    public EarnCode earnCode;
    public ImageView backButton;
    /**
     * Null when no sound preference was saved, which keeps playClickSound silent.
     */
    public String soundSetting;
    public String adKey;
    public ListView listView;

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
        setContentView(R.layout.notifivations);
        earnCode = new EarnCode();
        earnCode.loadGoogleBannerAds(this, findViewById(R.id.linear_add));
        adKey = Constant.ADD_KEY;

        // The interstitial is created and loaded only when ADDDATA is "Yes"; loadAd is called
        // right after init, without waiting for the empty init callbacks.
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
        backButton = findViewById(R.id.btn_drawwer);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                Intent homeIntent = new Intent(NotificationActivity.this, HomeActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(NotificationActivity.this, R.anim.left_to_right, R.anim.right_to_left);
                startActivity(homeIntent, options.toBundle());
                finish();
            }
        });

        // Both views are looked up before the task starts, because onPostExecute toggles their
        // visibility.
        listView = findViewById(R.id.list);

        noDataView = findViewById(R.id.nodata);

        // Constructing the task shows the spinner immediately on the UI thread; execute then runs
        // the request in the background.
        new NotificationFetchTask().execute();

    }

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

    @Override
    public void onInterstitialFailed(LVDOInterstitialAd lvdoInterstitialAd, LVDOConstants.LVDOErrorCode lvdoErrorCode) {

    }

    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd lvdoInterstitialAd) {
        // Shows the interstitial as soon as it loads, possibly while the fetch spinner is still
        // up.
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
        if (("On".equals(soundSetting))) {
            final MediaPlayer starlitSound = MediaPlayer.create(this, R.raw.clickmp);
            starlitSound.setOnCompletionListener(MediaPlayer::release);
            starlitSound.start();
        }
    }

    /**
     * The adapter receives this same list object; onPostExecute clears it before refilling, so a
     * repeated fetch does not duplicate entries.
     */
    public ArrayList<DataNotification> dataNotifications = new ArrayList<>();

    public class NotificationFetchTask extends AsyncTask<String, Void, String> {
        /**
         * Stays null if the request throws, and that null is what onPostExecute receives.
         */
        public String result = null;

        /**
         * As a field initializer, this shows the HUD the moment the task is created in onCreate,
         * not in onPreExecute. The HUD cannot be cancelled and is dismissed only in onPostExecute.
         */
        public KProgressHUD progressHud = KProgressHUD.create(NotificationActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setBackgroundColor(Color.parseColor("#80000000"))
                .show();

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(String... strings) {
            HttpURLConnection con = null;
            try {
                String urlStr = Constant.BASE_URL + Constant.NOTIFICATIONS;
                URL url = new URL(urlStr);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                // Empty request body
                OutputStream os = con.getOutputStream();
                // Opening and closing the stream without writing anything sends the POST with an
                // empty body.
                DataOutputStream dos = new DataOutputStream(os);
                dos.flush();
                dos.close();
                //return data from server
                InputStream in = null;
                // getResponseCode sends the request. For codes 400 and above the body is read from
                // the error stream, so server error replies still reach the JSON parser.
                int responseCode = con.getResponseCode();
                if (responseCode >= 400) {
                    in = new BufferedInputStream(con.getErrorStream());
                } else {
                    in = new BufferedInputStream(con.getInputStream());
                }
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = r.readLine()) != null) {
                    response.append(line);
                    // Each line break is replaced by '\r', so a body split across lines still
                    // parses, because JSON treats '\r' as whitespace.
                    response.append('\r');
                }
                r.close();
                result = response.toString();
            } catch (Exception e) {
                // On any failure result stays null, and the finally block still closes the
                // connection.
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPostExecute(String result) {
            try {
                dataNotifications.clear();
                // A null or non-JSON result throws here and falls to the catch, leaving both views
                // as the layout set them; the finally block still dismisses the spinner.
                JSONObject jsonObject = new JSONObject(result);
                // Only this exact message selects the no-data view; any other message takes the
                // list path.
                if (jsonObject.getString("message").equals("Some Error Occured")) {
                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    JSONArray jsonResponse = new JSONArray();
                    // The list path needs a "Data" array; if it is absent, getJSONArray throws and
                    // no adapter is set, even though the list was already made visible.
                    jsonResponse = jsonObject.getJSONArray("Data");
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        jsonObject = jsonResponse.getJSONObject(i);
                        String id = jsonObject.getString("notification_id");
                        String title = jsonObject.getString("message");
                        // Each item needs "notification_id", "message" and "dttime". If any of
                        // them is absent, the loop throws and no adapter is attached, even for the
                        // earlier items.
                        String time = jsonObject.getString("dttime");

                        DataNotification dataNotification = new DataNotification();
                        dataNotification.setId(id);
                        dataNotification.setTitle(title);
                        dataNotification.setDttime(time);

                        dataNotifications.add(dataNotification);

                    }

                    MyCustomBaseAdapterNotification myCustomBaseAdapterNotification = new MyCustomBaseAdapterNotification(NotificationActivity.this, dataNotifications);
                    // A new adapter is set after each successful parse; an empty "Data" array
                    // gives a visible but empty list.
                    listView.setAdapter(myCustomBaseAdapterNotification);

                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                // Placing the dismissal in finally makes the spinner go away whether parsing
                // succeeds or throws.
                if (progressHud != null) {
                    if (progressHud.isShowing()) {

                        progressHud.dismiss();

                    }
                }
            }
        }
    }
}
