/*
 * Lets a signed-in user request a payout, using the id, session key and coin total that sign-in
 * stored in the Spin preferences. The withdraw button checks that both fields are filled, then
 * starts a WithdrawTask, which posts through SignInActivity.post. On the success message, the coin
 * count in the reply replaces both the stored and the shown total. Back and the drawer button both
 * go to the wallet and finish this screen.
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

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.EditTextCustom;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Withdraw screen: asks the server to pay out coins to a payment number. The request then shows
 * in the transaction history, and the coins left are stored as TotalCoins.
 */
public class WithdrawActivity extends Activity {

    public ImageView drawerButton;
    public TextViewCustom totalCoinsText, withdrawButton;
    public EditTextCustom amountInput, numberInput;
    /**
     * userId and sessionKey are read once in onCreate and sent with every request. A missing key
     * gives null, which buildQueryString sends as the text null.
     */
    public String soundSetting, userId, sessionKey;

    /**
     * super is not called, so Back always opens the wallet with its transition instead of just
     * closing this screen.
     */
    @Override
    public void onBackPressed() {
        playClickSound();
        openWallet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw);
        new EarnCode().loadGoogleBannerAds(this, findViewById(R.id.linear_add));

        soundSetting = getSharedPreferences("SpinSound", Activity.MODE_PRIVATE).getString("Sound", null);
        SharedPreferences spin = getSharedPreferences("Spin", Activity.MODE_PRIVATE);
        userId = spin.getString("user_id", null);
        sessionKey = spin.getString("SessionKey", null);

        totalCoinsText = (TextViewCustom) findViewById(R.id.totalcoin);
        // Shows the stored total without asking the server. Only a successful withdrawal replaces
        // it.
        totalCoinsText.setText(spin.getString("TotalCoins", null));
        amountInput = (EditTextCustom) findViewById(R.id.amount);
        numberInput = (EditTextCustom) findViewById(R.id.number);
        withdrawButton = (TextViewCustom) findViewById(R.id.withdraw);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // Only emptiness is checked here. Amounts that are not numbers, are zero, or
                // exceed the balance go to the server, whose reply message is then toasted.
                String coins = amountInput.getText().toString().trim();
                String number = numberInput.getText().toString().trim();
                if (coins.equals("")) {
                    Toast.makeText(WithdrawActivity.this, "Please Enter Coins", Toast.LENGTH_SHORT).show();
                } else if (number.equals("")) {
                    Toast.makeText(WithdrawActivity.this, "Please Enter Payment Number", Toast.LENGTH_SHORT).show();
                } else {
                    new WithdrawTask().execute(userId, sessionKey, coins, number);
                }
            }
        });

        drawerButton = (ImageView) findViewById(R.id.btn_drawwer);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                openWallet();
            }
        });
    }

    public final void openWallet() {
        Intent intent = new Intent(WithdrawActivity.this, WalletActivity.class);
        Bundle bundle = ActivityOptions.makeCustomAnimation(WithdrawActivity.this, R.anim.left_to_right, R.anim.right_to_left).toBundle();
        startActivity(intent, bundle);
        // finish takes this screen off the back stack, so it is not left underneath the wallet.
        finish();
    }

    public final void playClickSound() {
        if ("On".equals(soundSetting)) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    public class WithdrawTask extends AsyncTask<String, Void, String> {

        /**
         * Same spinner as SignInActivity's FormTask: shown as soon as the task is constructed on
         * the UI thread, and the user cannot cancel it.
         */
        public KProgressHUD progressDialog = KProgressHUD.create(WithdrawActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f).setBackgroundColor(Color.parseColor("#80000000")).show();

        @Override
        public String doInBackground(String... params) {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("user_id", params[0]));
            data.add(new BasicNameValuePair("session_id", params[1]));
            data.add(new BasicNameValuePair("coins", params[2]));
            data.add(new BasicNameValuePair("number", params[3]));
            return SignInActivity.post(Constant.WITHDRAW, data);
        }

        /**
         * Success is matched on the exact message text. The coin count from user_info updates the
         * preference, so other screens see it, and the label. Only the amount is cleared, so the
         * payment number stays for the next request. The message is toasted on success and failure
         * alike, but a null or unparseable reply shows nothing, and finally still hides the
         * spinner.
         */
        @Override
        public void onPostExecute(String json) {
            try {
                JSONObject response = new JSONObject(json);
                String message = response.optString("message");
                if (message.equals("Withdrawal Request Sent Successfully")) {
                    String coins = response.optJSONObject("user_info").optString("coins");
                    getSharedPreferences("Spin", Activity.MODE_PRIVATE).edit().putString("TotalCoins", coins).apply();
                    totalCoinsText.setText(coins);
                    amountInput.setText("");
                }
                Toast.makeText(WithdrawActivity.this, message, Toast.LENGTH_SHORT).show();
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
