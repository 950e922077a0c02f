/*
 * Lists the uses of the signed-in user's referral code, as returned by the server. onCreate sets
 * up banner ads, and an interstitial too when Constant.ADDDATA is "Yes". It then reads the user id
 * and session key from the "Spin" preferences and starts ReferralHistoryTask, which posts them
 * through buildQuery. onPostExecute turns each entry of the reply's "Data" array into a
 * DataReferral and binds the list to the ListView through MyCustomBaseAdapterReferral. On the
 * server's error message or any parse failure it shows the no-data view instead. Both Back and the
 * drawer button go to WalletActivity.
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
import android.widget.Toast;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterReferral;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.valrovex.spinwheel.playquiz.utils.DataReferral;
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
 * Acts as its own interstitial listener; only the loaded callback does anything.
 */
public class ReferralActivity extends Activity implements LVDOInterstitialListener {

    public ImageView drawerButton;
    public ListView listView;
    /**
     * Cleared at the start of each result, then filled from the reply before being handed to the
     * adapter.
     */
    public ArrayList<DataReferral> referrals;
    public TextViewCustom noDataView;
    public String soundSetting;
    public LVDOInterstitialAd interstitialAd;
    public LVDOAdRequest adRequest;
    public String addKey;
    public EarnCode earnCode;

    @Override
    public void onBackPressed() {
        playClickSound();
        Intent intent= new Intent(ReferralActivity.this,WalletActivity.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(ReferralActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
        startActivity(intent, bndlanimation);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referralhistory);

        addKey=Constant.ADD_KEY;
        earnCode=new EarnCode();
        earnCode.loadGoogleBannerAds(ReferralActivity.this,findViewById(R.id.linear_add));
        // Without the "Yes" flag no interstitial is created and interstitialAd stays null, which
        // is why every lifecycle method checks it.
        if(Constant.ADDDATA.equals("Yes")) {
            adRequest = new LVDOAdRequest(ReferralActivity.this);
            // Both init callbacks are empty, so an init failure is ignored and the ad request
            // below is still sent.
            Chocolate.init(ReferralActivity.this, addKey, adRequest, new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String error) {
                }
            });

            // Create an instance of LVDOInterstitialAd
            interstitialAd = new LVDOInterstitialAd(ReferralActivity.this, ReferralActivity.this);
            // Send an ad request for InterstitialAd
            interstitialAd.loadAd(adRequest);
        }

        SharedPreferences prefsSound = getSharedPreferences("SpinSound",MODE_PRIVATE);
        soundSetting=prefsSound.getString("Sound", null);
        referrals=new ArrayList<DataReferral>();
        drawerButton = (ImageView) findViewById(R.id.btn_drawwer);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                Intent intent= new Intent(ReferralActivity.this,WalletActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(ReferralActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
                startActivity(intent, bndlanimation);
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        noDataView=(TextViewCustom)findViewById(R.id.nodata);

        SharedPreferences prefs = getSharedPreferences("Spin", MODE_PRIVATE);
        String loginStatus = prefs.getString("user_id", null);
        String session_id = prefs.getString("SessionKey", null);
        ReferralHistoryTask task = new ReferralHistoryTask();
        // The argument order must match doInBackground: index 0 is the user id, 1 is the session
        // key.
        task.execute(loginStatus,session_id);
    }

    private void playClickSound(){
        if ("On".equals(soundSetting)) {
            MediaPlayer mp=MediaPlayer.create(ReferralActivity.this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the ad view before calling super, as onPause does as
        // well.
        if (interstitialAd != null) {
            interstitialAd.onResume();
        }
        super.onResume();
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
    public void onInterstitialLoaded(LVDOInterstitialAd ad) {
        // Fires whenever an ad loads, so it may appear over the list at any point after onCreate.
        interstitialAd.show();
    }
    @Override
    public void onInterstitialFailed(LVDOInterstitialAd ad, LVDOConstants.LVDOErrorCode code) {
    }
    @Override
    public void onInterstitialShown(LVDOInterstitialAd ad) {
    }

    @Override
    public void onInterstitialClicked(LVDOInterstitialAd ad) {
    }
    @Override
    public void onInterstitialDismissed(LVDOInterstitialAd ad) {
    }

    public class ReferralHistoryTask extends AsyncTask<String, Void, String> {

        public KProgressHUD progressHud;

        public String resposneText = null;
        @Override
        public void onPreExecute() {
            // This non-cancellable overlay stays up until the finally block in onPostExecute.
            progressHud = KProgressHUD.create(ReferralActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(Color.parseColor("#80000000"))
                    .show();
        }


        @Override
        public String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;

            try {
                String reponse_url = Constant.BASE_URL + Constant.REFFERAL_HITORY;
                URL url = new URL(reponse_url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("user_id", params[0]));
                nameValuePairs.add(new BasicNameValuePair("session_id", params[1]));

                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.writeBytes(buildQuery(nameValuePairs));
                printout.flush();
                printout.close();

                InputStream in;
                // Error codes are read from the error stream, so an error body can still be parsed
                // and shown.
                if (urlConnection.getResponseCode() >= 400) {
                    in = new BufferedInputStream(urlConnection.getErrorStream());
                } else {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append('\r');
                }
                reader.close();
                resposneText = sb.toString();

            } catch (Exception ex) {

                // A failure leaves resposneText null; parsing then throws in onPostExecute, which
                // shows the no-data view.
                ex.printStackTrace();

            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return resposneText;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPostExecute(final String result) {
            try {
                // Clearing first keeps a repeated result from adding duplicate rows.
                referrals.clear();
                final JSONObject jsonObject = new JSONObject(result);
                // getString throws when "message" is absent, which sends control to the catch
                // branch.
                String messageError = jsonObject.getString("message");
                // Only this exact message is taken to mean there is no history. Any other message
                // is treated as data, and "Data" must then be present.
                if(messageError.equals("Some Error Occured")) {

                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else {
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    JSONArray jsonArray = new JSONArray();

                    // The empty array created above is replaced by the reply's array; a missing
                    // "Data" key throws instead.
                    jsonArray = jsonObject.getJSONArray("Data");

                    // A missing field in any entry aborts the whole loop, and the catch shows the
                    // no-data view even when earlier rows were parsed.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        String id = jsonObject2.getString("promohistory_id");
                        String name = jsonObject2.getString("username");
                        String coins = jsonObject2.getString("coins");
                        String dttime = jsonObject2.getString("dttime");

                        DataReferral referral = new DataReferral();
                        referral.setId(id);
                        // The row title is built here from the referred user's name; the coins and
                        // time are stored as the server sent them.
                        referral.setTitle("Used By " + name);
                        referral.setDttime(dttime);
                        referral.setCoins(coins);
                        referrals.add(referral);
                    }

                    // A new adapter is set on each result, so the list shows exactly the rows
                    // parsed this time.
                    listView.setAdapter(new MyCustomBaseAdapterReferral(ReferralActivity.this, referrals));

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure, including a null reply, shows this toast and hides the list.
                Toast.makeText(ReferralActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                noDataView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } finally {
                if (progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }
            }


        }

    }

    /**
     * Builds the same form body as the result screen: name=value pairs joined by "&", with only
     * the values URL-encoded as UTF-8, so user_id 12 and session abc give
     * "user_id=12&session_id=abc".
     */
    private String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(pair.getName());
            result.append("=");
            result.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
        }

        return result.toString();
    }

}
