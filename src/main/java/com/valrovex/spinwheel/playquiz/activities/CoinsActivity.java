/*
 * Shows the signed-in user's coin history, fetched by an HTTP POST, as a list, with an empty-state
 * view when there is nothing to show. onCreate adds the banner and, when ads are enabled, starts
 * the interstitial loading, then reads the sound setting and the stored user and session ids and
 * starts CoinsHistoryTask. That task sends the ids on a background thread and parses the JSON
 * reply on the UI thread into coinsList, which feeds the list adapter. Both the back key and the
 * drawer button go to WalletActivity with a slide animation and finish this screen.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterCoins;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.valrovex.spinwheel.playquiz.utils.DataCoins;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's coin history from the server. Banner and Elmelia interstitial ads are added only
 * when Constant.ADDDATA is "Yes".
 */
public class CoinsActivity extends Activity implements LVDOInterstitialListener {
    /**
     * Shown only when the server returns a usable list; every failure path hides it and shows
     * noDataView.
     */
    public ListView listView;
    public String soundSetting;
    public EarnCode earnCode;
    public ImageView drawerButton;

    public TextViewCustom noDataView;

    /**
     * Filled by CoinsHistoryTask and handed to the adapter; cleared at the start of each parse, so
     * entries are never duplicated.
     */
    public ArrayList<DataCoins> coinsList = new ArrayList<>();


    /**
     * Stays null unless ADDDATA is "Yes", which is why the lifecycle methods check it before use.
     */
    public LVDOInterstitialAd interstitialAd;
    public LVDOAdRequest adRequest;
    public String addKey;



    /**
     * Replaces the default back behaviour with the same navigation as the drawer button; finish()
     * keeps this screen off the back stack.
     */
    @Override
    public void onBackPressed() {
        playClickSound();
        Intent myIntent = new Intent(CoinsActivity.this, WalletActivity.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(CoinsActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
        startActivity(myIntent, bndlanimation);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coinhistory);

        addKey = Constant.ADD_KEY;
        earnCode = new EarnCode();
        earnCode.loadGoogleBannerAds(CoinsActivity.this, findViewById(R.id.linear_add));
        // ADDDATA must already be non-null here, because equals is called on it.
        if (Constant.ADDDATA.equals("Yes")) {
            adRequest = new LVDOAdRequest(this);
            // Both init callbacks are empty, so an init error is ignored and the interstitial
            // below still tries to load.
            Chocolate.init(this, addKey, adRequest, new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String s) {
                }
            });

            // The activity is passed as both context and listener, so the onInterstitial methods
            // below receive its callbacks.
            interstitialAd = new LVDOInterstitialAd(this, this);
            interstitialAd.loadAd(adRequest);
        }

        // Stays null if no sound setting was ever saved; playClickSound then plays nothing, since
        // "On".equals(null) is false.
        SharedPreferences sp = getSharedPreferences("SpinSound", Context.MODE_PRIVATE);
        soundSetting = sp.getString("Sound", null);

        drawerButton = findViewById(R.id.btn_drawwer);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();

                Intent myIntent = new Intent(CoinsActivity.this, WalletActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(CoinsActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
                startActivity(myIntent, bndlanimation);
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.list);

        noDataView = findViewById(R.id.nodata);

        SharedPreferences sharedpreferences = getSharedPreferences("Spin", Context.MODE_PRIVATE);
        String userId = sharedpreferences.getString("user_id", null);
        // Either id may be null; buildQuery then sends the text "null" for it, because
        // String.valueOf turns a null reference into "null".
        String sessionId = sharedpreferences.getString("SessionKey", null);
        new CoinsHistoryTask().execute(userId, sessionId);
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // Releases the ad's view before the activity is torn down.
            interstitialAd.destroyView();
        }
        super.onDestroy();
    }

    /**
     * Shows the ad as soon as it loads, through the field, which refers to the same ad as the
     * parameter.
     */
    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd interstitialAd) {
        //An ad has been successfully loaded
        this.interstitialAd.show();
    }

    @Override
    public void onInterstitialFailed(LVDOInterstitialAd interstitialAd, LVDOConstants.LVDOErrorCode lvdoErrorCode) {
        //An ad has failed to load.
    }

    @Override
    public void onInterstitialShown(LVDOInterstitialAd interstitialAd) {
        //Interstitial is being displayed
    }

    @Override
    public void onInterstitialClicked(LVDOInterstitialAd interstitialAd) {
        //Interstitial has been clicked
    }

    @Override
    public void onInterstitialDismissed(LVDOInterstitialAd interstitialAd) {
        //Interstitial has been Dismissed
    }

    @Override
    public void onPause() {
        if (interstitialAd != null) {
            // Forwards the pause so the ad can stop its work while the screen is hidden.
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

    /**
     * Joins pairs in list order as name=value separated by '&', values URL-encoded as UTF-8.
     * For example, user_id 7 and session_id ab give "user_id=7&session_id=ab".
     */
    public final String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // The flag keeps a leading '&' off the first pair.
        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(pair.getName());
            result.append("=");
            // Only values are encoded; names are appended as given. For example, the value "a b"
            // becomes "a+b".
            result.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
        }

        return result.toString();
    }


    public final void playClickSound() {
        if ("On".equals(soundSetting)) {
            // Creates a new player for each click; the completion listener releases it, so players
            // do not pile up.
            MediaPlayer mp = MediaPlayer.create(CoinsActivity.this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /**
     * An inner class, so it can reach the activity's views and coinsList directly.
     */
    public class CoinsHistoryTask extends AsyncTask<String, Void, String> {

        /**
         * Stays null when the request throws, which sends onPostExecute into its error branch.
         */
        public String result = null;

        public KProgressHUD progressHud;

        @Override
        public void onPreExecute() {
            // Not cancellable, so the spinner stays up until onPostExecute dismisses it.
            progressHud = KProgressHUD.create(CoinsActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(Color.parseColor("#80000000"))
                    .show();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public String doInBackground(String... arg0) {
            HttpURLConnection conn = null;
            try {
                URL url = null;
                url = new URL(Constant.BASE_URL + Constant.COINS_HITORY);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput to true as we send and recieve data
                conn.setUseCaches(false);
                conn.setDoInput(true);
                // Output must be enabled before getOutputStream, or writing the form body fails.
                conn.setDoOutput(true);
                // add parameter to our above url

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("user_id", arg0[0]));
                params.add(new BasicNameValuePair("session_id", arg0[1]));

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // writeBytes writes one byte per char; the built query is all ASCII, because the
                // names are fixed and the values are URL-encoded.
                wr.writeBytes(buildQuery(params));
                wr.flush();
                wr.close();

                BufferedInputStream in;
                // For status 400 and above the body is read from the error stream, so the server's
                // JSON message can still be parsed.
                if (conn.getResponseCode() >= 400) {
                    in = new BufferedInputStream(conn.getErrorStream());
                } else {
                    in = new BufferedInputStream(conn.getInputStream());
                }
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuffer response = new StringBuffer();
                String inputLine;
                while ((inputLine = r.readLine()) != null) {
                    response.append(inputLine);
                    // Lines are joined with '\r', which the JSON parser treats as whitespace.
                    response.append('\r');
                }
                r.close();
                result = response.toString();
            } catch (Exception e) {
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
            try {
                coinsList.clear();

                // A null or non-JSON result throws here. The catch says so and shows the empty
                // view, and the spinner is still dismissed.
                JSONObject allListResultJson = new JSONObject(result);
                String message = allListResultJson.getString("message");
                // The server's message is compared case-sensitively to fixed strings; any other
                // message is treated as success.
                if (message.equals("Invalid Session Id")) {
                    Toast.makeText(CoinsActivity.this, message, Toast.LENGTH_SHORT).show();

                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else if (message.equals("Some Error Occured")) {
                    // The server's text is replaced with "No Coins History" for this reply.
                    Toast.makeText(CoinsActivity.this, "No Coins History", Toast.LENGTH_SHORT).show();

                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    JSONArray jsonArrayNotifications = new JSONArray();
                    // A missing "Data" array throws a JSONException, which goes to the catch and
                    // shows the empty view.
                    jsonArrayNotifications = allListResultJson.getJSONArray("Data");
                    // Each entry needs all four keys; one missing key stops the loop in the catch,
                    // so the partly filled list is never bound.
                    for (int i = 0; jsonArrayNotifications.length() > i; i++) {
                        JSONObject jsonObject = jsonArrayNotifications.getJSONObject(i);
                        String id = jsonObject.getString("history_id");
                        String title = jsonObject.getString("message");
                        String coins = jsonObject.getString("coins");
                        String dttime = jsonObject.getString("dttime");

                        DataCoins data = new DataCoins();
                        data.setId(id);
                        data.setTitle(title);
                        data.setDttime(dttime);
                        data.setCoins(coins);


                        coinsList.add(data);
                    }

                    // A new adapter is built on each successful parse over the same coinsList.
                    MyCustomBaseAdapterCoins simpleAdapter = new MyCustomBaseAdapterCoins(CoinsActivity.this, coinsList);
                    listView.setAdapter(simpleAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(CoinsActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                noDataView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } finally {
                // Runs on every path, so the spinner never stays on screen after a reply or an
                // error.
                if (progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }
            }
        }
    }
}
