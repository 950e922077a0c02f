/*
 * Shows the signed-in user's withdrawal history from the server in a list, with optional ads
 * around it. onCreate wires the views, reads user_id and SessionKey from the "Spin" preferences
 * and starts FetchTransactionsTask. The task posts them as a form body on a background thread,
 * then on the main thread turns the JSON reply into DataTransaction rows for
 * MyCustomBaseAdapterTransaction, or shows the empty view instead. Both the drawer button and Back
 * return to WalletActivity and finish this screen. The interstitial fields stay null unless
 * Constant.ADDDATA is "Yes", so every lifecycle hook null-checks them.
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
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterTransaction;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.valrovex.spinwheel.playquiz.utils.DataTransaction;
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

public class TransactionActivity extends Activity implements LVDOInterstitialListener {

    public ImageView drawerButton;
    /**
     * Null unless the ad flag in onCreate is "Yes"; onPause, onResume and onDestroy forward to it
     * only when it is set.
     */
    public LVDOInterstitialAd interstitialAd;
    public LVDOAdRequest adRequest;
    /**
     * Backing list for the adapter, shared with FetchTransactionsTask; it is cleared and refilled
     * on each reply, so rows never pile up across fetches.
     */
    public ArrayList<DataTransaction> transactions = new ArrayList();
    public ListView transactionList;
    public TextViewCustom noDataView;
    /**
     * Value of "Sound" in the "SpinSound" preferences, read once in onCreate; only the exact
     * string "On" enables click sounds, and a missing key (null) counts as off.
     */
    public String sound;
    public String addKey;
    public EarnCode earnCode;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.transactionhistory);
        this.addKey = Constant.ADD_KEY;
        this.earnCode = new EarnCode();
        this.earnCode.loadGoogleBannerAds(this, findViewById(R.id.linear_add));
        // Ads load only when the flag equals "Yes"; the init callbacks ignore both outcomes, and
        // loadAd is called right after init without waiting on them.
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
        this.drawerButton = (ImageView) findViewById(R.id.btn_drawwer);
        this.drawerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TransactionActivity.this.playClickSound();
                Intent intent = new Intent(TransactionActivity.this, WalletActivity.class);
                Bundle bundle = ActivityOptions.makeCustomAnimation(TransactionActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
                TransactionActivity.this.startActivity(intent, bundle);
                // finish() removes this screen, so coming back to it later builds a new instance
                // and fetches the history again.
                TransactionActivity.this.finish();
            }
        });
        this.transactionList = (ListView) findViewById(R.id.list);
        this.noDataView = (TextViewCustom) findViewById(R.id.nodata);
        SharedPreferences sharedPreferences = getSharedPreferences("Spin", MODE_PRIVATE);
        // The task's constructor shows the progress HUD at once, on the main thread. A missing
        // user_id or SessionKey is sent as the text "null", because encodeParams runs each value
        // through String.valueOf.
        new FetchTransactionsTask().execute(new String[]{sharedPreferences.getString("user_id", null), sharedPreferences.getString("SessionKey", null)});
    }

    /**
     * Back mirrors the drawer button: same click sound, same target screen and same slide
     * animation.
     */
    public void onBackPressed() {
        playClickSound();
        startActivity(new Intent(this, WalletActivity.class), ActivityOptions.makeCustomAnimation(this, R.anim.left_to_right, R.anim.right_to_left).toBundle());
        finish();
    }

    public void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroyView();
        }
        super.onDestroy();
    }

    public void onInterstitialLoaded(LVDOInterstitialAd lvdoInterstitialAd) {
        // Shows the interstitial as soon as it has loaded, over whatever the screen is showing at
        // that moment.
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

    // Joins the pairs as name=value separated by '&', values URL-encoded as UTF-8
    public final String encodeParams(List<NameValuePair> list) throws UnsupportedEncodingException {
        // Example: user_id "42" and session_id "a b" give "user_id=42&session_id=a+b", since
        // URLEncoder turns a space into '+'; names are appended without encoding.
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (NameValuePair nameValuePair : list) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append("&");
            }
            stringBuilder.append(nameValuePair.getName());
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(String.valueOf(nameValuePair.getValue()), "UTF-8"));
        }
        return stringBuilder.toString();
    }

    public final void playClickSound() {
        // The constant comes first in equals, so a null sound setting reads as off instead of
        // throwing.
        if ("On".equals(this.sound)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
            // Each click creates a new player; releasing it when the clip completes frees it
            // without keeping a reference.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /**
     * Runs one POST for the history. Construction shows a HUD on the caller's thread,
     * doInBackground does the network work, and onPostExecute renders the reply and dismisses the
     * HUD on each of its paths. The HUD is not cancellable, so it stays up until onPostExecute
     * runs.
     */
    public class FetchTransactionsTask extends AsyncTask<String, Void, String> {
        /**
         * Raw reply body, or null if the request threw before the body was read.
         */
        public String response;
        public KProgressHUD progressDialog;

        public FetchTransactionsTask() {
            this.response = null;
            this.progressDialog = KProgressHUD.create(TransactionActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();
        }

        public void onPreExecute() {
        }

        public String doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            try {
                // Endpoint is Constant.BASE_URL followed directly by Constant.TRANSACTION_HISTORY.
                URL url = new URL(new StringBuilder(String.valueOf(Constant.BASE_URL)).append(Constant.TRANSACTION_HISTORY).toString());
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // Field names on the wire are user_id and session_id; params[0] and params[1] must
                // arrive in that order from onCreate.
                List arrayList = new ArrayList();
                arrayList.add(new BasicNameValuePair("user_id", params[0]));
                arrayList.add(new BasicNameValuePair("session_id", params[1]));
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.writeBytes(encodeParams(arrayList));
                dataOutputStream.flush();
                dataOutputStream.close();
                // For status 400 or above the body comes from the error stream, so a server error
                // reply is still read and handed on for parsing instead of throwing here.
                BufferedInputStream bufferedInputStream = httpURLConnection.getResponseCode() >= 400 ? new BufferedInputStream(httpURLConnection.getErrorStream()) : new BufferedInputStream(httpURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                    // Lines are rejoined with '\r', which JSON parsing treats as whitespace, so a
                    // reply split over lines still parses.
                    stringBuffer.append('\r');
                }
                bufferedReader.close();
                this.response = stringBuffer.toString();
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Throwable th) {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                throw th;
            }
            return this.response;
        }

        public void onProgressUpdate(Void... values) {
        }

        public void onPostExecute(String result) {
            try {
                // Cleared first, so every branch starts from an empty list.
                TransactionActivity.this.transactions.clear();
                // The "message" field picks the branch; a reply without it throws and goes to the
                // catch.
                String message = new JSONObject(result).getString("message");
                if (message.equals("Invalid Session Id")) {
                    Toast.makeText(TransactionActivity.this, message, Toast.LENGTH_SHORT).show();
                    TransactionActivity.this.noDataView.setVisibility(View.VISIBLE);
                    TransactionActivity.this.transactionList.setVisibility(View.GONE);
                } else if (message.equals("Some Error Occured")) {
                    Toast.makeText(TransactionActivity.this, "No Transaction History", Toast.LENGTH_SHORT).show();
                    TransactionActivity.this.noDataView.setVisibility(View.VISIBLE);
                    TransactionActivity.this.transactionList.setVisibility(View.GONE);
                } else {
                    TransactionActivity.this.noDataView.setVisibility(View.GONE);
                    TransactionActivity.this.transactionList.setVisibility(View.VISIBLE);
                    // The reply is parsed a second time to read the "Data" array; rows keep the
                    // server's order.
                    JSONArray data = new JSONObject(result).getJSONArray("Data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject row = data.getJSONObject(i);
                        // Every field is read with getString, so a row missing any key throws. The
                        // catch then says so and shows the empty view, and no adapter is set, not
                        // even for rows parsed before it.
                        String payoutId = row.getString("payout_id");
                        String payment = row.getString("payment");
                        String approve = row.getString("approve");
                        String dttime = row.getString("dttime");
                        DataTransaction dataTransaction = new DataTransaction();
                        dataTransaction.setId(payoutId);
                        // Example: payment "50" gives the title "Withdrawal Request For 50".
                        dataTransaction.setTitle(new StringBuilder("Withdrawal Request For ").append(payment).toString());
                        dataTransaction.setDttime(dttime);
                        dataTransaction.setApprove(approve);
                        TransactionActivity.this.transactions.add(dataTransaction);
                    }
                    // A new adapter is built over the shared list on each reply, rather than
                    // notifying an existing one.
                    TransactionActivity.this.transactionList.setAdapter(new MyCustomBaseAdapterTransaction(TransactionActivity.this, TransactionActivity.this.transactions));
                }
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(TransactionActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                TransactionActivity.this.noDataView.setVisibility(View.VISIBLE);
                TransactionActivity.this.transactionList.setVisibility(View.GONE);
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Throwable th) {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                throw th;
            }
        }
    }
}
