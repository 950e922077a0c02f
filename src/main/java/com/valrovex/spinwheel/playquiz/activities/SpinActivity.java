/*
 * Runs a spin-the-wheel screen where each spin uses up one spin credit stored on the device, and
 * wins are reported to a server that returns the new coin balance. Spin credits live in the
 * "SpinCounter" preferences under "counter". The coin total, user id and session key live in
 * "Spin", and the sound switch lives in "SpinSound". Play starts the wheel toward a random 1-based
 * index. The wheel's selection listener turns that index into a coin amount: a zero result is
 * handled on the device, and any other result goes through EditSpinTask. A finished rewarded ad
 * adds one credit, and closing the ad restarts the activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.InitCallback;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.LVDORewardedAd;
import com.elmelia.ads.lw.RewardedAdListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import rubikstudio.library.LuckyWheelView;
import rubikstudio.library.model.LuckyItem;

/**
 * The activity is its own rewarded-ad listener, so the ad callbacks below can change the stored
 * counter and counterView directly.
 */
public class SpinActivity extends Activity implements RewardedAdListener{

    public ImageView  scoreButton,soundButton;
    public LVDORewardedAd rewardedAd;
    public TextViewCustom counterView,totalCoinsView;
    public EarnCode earnCode;
    /**
     * Read once in onCreate; the sound methods play only when it equals "On", so an unset (null)
     * value means silence.
     */
    public String soundSetting;

    public String addKey;
    public LVDOAdRequest adRequest;
    /**
     * Written by the wheel selection listener and read later by EditSpinTask.onPostExecute for the
     * success message, so it holds the amount of the most recent spin.
     */
    public int rewardAmount;

    /**
     * The eight wheel slots in display order; its size also sets the upper bound of
     * pickRandomIndex.
     */
    public List<LuckyItem> luckyItems = new ArrayList<>();

    /**
     * Creates a new player on each call and releases it when playback ends, so overlapping calls
     * each own a separate player.
     */
    public final void playAlertSound() {
        if ("On".equals(soundSetting)){
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.alert);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
    }

    /**
     * Same create, play and release pattern as playAlertSound, using the click sound.
     */
    public final void playClickSound() {
        if ("On".equals(soundSetting)){
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.clickmp);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
    }

    /**
     * Instead of the default back behaviour, this starts HomeActivity with a slide animation and
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        playClickSound();
        Intent intent = new Intent(SpinActivity.this, HomeActivity.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(SpinActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
        startActivity(intent, bndlanimation);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinnow);

        addKey= Constant.ADD_KEY;

        earnCode = new EarnCode();
        earnCode.loadGoogleBannerAds(this,findViewById(R.id.linear_add));

        adRequest = new LVDOAdRequest(this);
        // Both callbacks are empty, and loadAd below is called right away without waiting for
        // onSuccess.
        Chocolate.init(this, addKey, adRequest,new InitCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error) {

            }
        });

        // Create the rewarded ad with this activity as its listener.
        rewardedAd= new LVDORewardedAd(this, this);

        // Preloads the ad so that showRewardAd, from the score button or the out-of-spins dialog,
        // has something to show.
        rewardedAd.loadAd(adRequest);

        SharedPreferences getPrefs2 = getSharedPreferences("SpinSound", MODE_PRIVATE);
        // Null when nothing was ever stored, which keeps both sound methods silent.
        soundSetting = getPrefs2.getString("Sound",null);

        // Reward User when Score clicked
        scoreButton=(ImageView) findViewById(R.id.score);
        // Only shows the ad; the spin credit is granted later, in onRewardedVideoCompleted.
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the rewarded ad
                rewardedAd.showRewardAd("", "", "Spin", "1");
            }
        });

        // Grant one spin on the first run
        if (isFirstRun()) {
            // isFirstRun sets its own flag as it answers, so this seeding of one free spin happens
            // a single time, on the first launch of this screen.
            SharedPreferences sharedPref = getSharedPreferences("SpinCounter",MODE_PRIVATE);
            SharedPreferences.Editor Ed=sharedPref.edit();
            Ed.putInt("counter",1);
            Ed.apply();
        }

        totalCoinsView = (TextViewCustom) findViewById(R.id.totalcoin);
        SharedPreferences getPrefs = getSharedPreferences("Spin", MODE_PRIVATE);
        String stringcoins = getPrefs.getString("TotalCoins",null);
        totalCoinsView.setText(stringcoins);

        SharedPreferences restorePrefsNew = getSharedPreferences("SpinCounter", MODE_PRIVATE);
        // Defaults to 0 when the counter was never seeded, and the Play handler then shows the
        // out-of-spins dialog.
        int counterValue = restorePrefsNew.getInt("counter",0);
        counterView = (TextViewCustom) findViewById(R.id.counter);
        counterView.setText(String.valueOf(counterValue));

        // Final so the click and selection listeners can reach the wheel.
        final LuckyWheelView luckyWheel = (LuckyWheelView) findViewById(R.id.luckyWheel);

        luckyWheel.setLuckyWheelBackgrouldColor(Color.parseColor("#2E3453"));
        luckyWheel.setLuckyWheelTextColor(Color.parseColor("#ffffff"));
        luckyWheel.setLuckyWheelCenterImage(getResources().getDrawable(R.drawable.spinnow));
        luckyWheel.setLuckyWheelCursorImage(R.drawable.spinarrow);

        // These labels are for display only; the amount actually credited comes from the index
        // mapping in the selection listener, which gives 0,10,20,30,0,10,20,30 for indexes 1 to 8,
        // matching these slots in order.
        LuckyItem luckyItem1 = new LuckyItem();
        luckyItem1.text = "0";
        luckyItem1.icon = R.drawable.coin;
        luckyItem1.color = Color.parseColor("#00A6C9");
        luckyItems.add(luckyItem1);

        LuckyItem luckyItem2 = new LuckyItem();
        luckyItem2.text = "10";
        luckyItem2.icon = R.drawable.coin;
        luckyItem2.color = Color.parseColor("#0018C9");
        luckyItems.add(luckyItem2);

        LuckyItem luckyItem3 = new LuckyItem();
        luckyItem3.text = "20";
        luckyItem3.icon = R.drawable.coin;
        luckyItem3.color = Color.parseColor("#9700C9");
        luckyItems.add(luckyItem3);

        LuckyItem luckyItem4 = new LuckyItem();
        luckyItem4.text = "30";
        luckyItem4.icon = R.drawable.coin;
        luckyItem4.color = Color.parseColor("#C9002B");
        luckyItems.add(luckyItem4);

        LuckyItem luckyItem5 = new LuckyItem();
        luckyItem5.text = "0";
        luckyItem5.icon = R.drawable.coin;
        luckyItem5.color = Color.parseColor("#C92B00");
        luckyItems.add(luckyItem5);

        LuckyItem luckyItem6 = new LuckyItem();
        luckyItem6.text = "10";
        luckyItem6.icon = R.drawable.coin;
        luckyItem6.color = Color.parseColor("#C97200");
        luckyItems.add(luckyItem6);

        LuckyItem luckyItem7 = new LuckyItem();
        luckyItem7.text = "20";
        luckyItem7.icon = R.drawable.coin;
        luckyItem7.color = Color.parseColor("#C7C900");
        luckyItems.add(luckyItem7);

        LuckyItem luckyItem8 = new LuckyItem();
        luckyItem8.text = "30";
        luckyItem8.icon = R.drawable.coin;
        luckyItem8.color = Color.parseColor("#00C918");
        luckyItems.add(luckyItem8);

        //// Assign items
        luckyWheel.setData(luckyItems);

        //// set round of wheel
        luckyWheel.setRound(randomRound());

        // Reads the counter from preferences on every click instead of caching it, because ad
        // rewards and spin results change it between clicks; this handler does not decrement it.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences restorePrefs = getSharedPreferences("SpinCounter", MODE_PRIVATE);
                int counterValue= restorePrefs.getInt("counter",0);
                // A stored value of 0, or below 0, blocks the spin and opens the dialog that
                // offers an ad for an extra spin.
                if(counterValue>0){
                    playClickSound();
                    //// Setting animation param
                    int index =pickRandomIndex();

                    //// Center with animation
                    luckyWheel.startLuckyWheelWithTargetIndex(index);
                }
                else {
                    playAlertSound();
                    LayoutInflater inflater = LayoutInflater.from(SpinActivity.this);
                    final View yesView = inflater.inflate(R.layout.earnspin, null);
                    final AlertDialog myalertDialog = new AlertDialog.Builder(SpinActivity.this).create();
                    myalertDialog.setView(yesView);
                    // Together with setCancelable(false), this lets the dialog close only through
                    // its two buttons.
                    myalertDialog.setCanceledOnTouchOutside(false);
                    myalertDialog.setCancelable(false);
                    yesView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myalertDialog.dismiss();
                        }
                    });
                    yesView.findViewById(R.id.earnspin).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myalertDialog.dismiss();
                            // The dialog is dismissed first so that it is not left on screen
                            // behind the ad.
                            rewardedAd.showRewardAd("", "", "Spin", "1");
                        }
                    });
                    myalertDialog.show();
                    Window window = myalertDialog.getWindow();
                    // Widens the dialog to full screen width after show(), the same way as the
                    // other dialogs here.
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }


            }
        });

        // Called with the 1-based index the wheel stopped on, which is the same index
        // pickRandomIndex chose.
        luckyWheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                // Reset before mapping, so an index outside 1 to 8 counts as a zero result.
                rewardAmount = 0;
                if(index == 1){
                    rewardAmount = 0;
                }
                else if(index == 2){
                    rewardAmount = 10;
                }
                else if(index == 3){
                    rewardAmount = 20;
                }
                else if(index == 4){
                    rewardAmount = 30;
                }
                else if(index == 5){
                    rewardAmount = 0;
                }
                else if(index == 6){
                    rewardAmount = 10;
                }
                else if(index == 7){
                    rewardAmount = 20;
                }
                else if(index == 8){
                    rewardAmount  = 30;
                }

                // Zero results never reach the server: the spin is used up on the device and the
                // "Bad Luck" dialog is shown.
                if(rewardAmount ==0){

                    playAlertSound();
                    SharedPreferences restorePrefsOne = getSharedPreferences("SpinCounter", MODE_PRIVATE);
                    int counterValueOne= restorePrefsOne.getInt("counter",0);
                    SharedPreferences sharedPrefOne = getSharedPreferences("SpinCounter",MODE_PRIVATE);
                    SharedPreferences.Editor EdOne=sharedPrefOne.edit();
                    // The stored value is not clamped, so a counter already at 0 would be stored
                    // as -1. Only the displayed value is floored below, so -1 shows as 0.
                    EdOne.putInt("counter",counterValueOne-1);
                    EdOne.apply();

                    SharedPreferences restorePrefsTwo = getSharedPreferences("SpinCounter", MODE_PRIVATE);
                    // apply() updates the in-memory preferences at once, so this re-read already
                    // sees the decremented value.
                    int counterValueTwo= restorePrefsTwo.getInt("counter",0);
                    if(counterValueTwo<0)
                        counterValueTwo = 0;
                    counterView.setText(String.valueOf(counterValueTwo));

                    LayoutInflater inflater = LayoutInflater.from(SpinActivity.this);
                    final View yesView = inflater.inflate(R.layout.spinresult, null);
                    final AlertDialog myalertDialog = new AlertDialog.Builder(SpinActivity.this).create();
                    myalertDialog.setView(yesView);
                    myalertDialog.setCanceledOnTouchOutside(false);
                    myalertDialog.setCancelable(false);

                    TextViewCustom message = (TextViewCustom) yesView.findViewById(R.id.settext);
                    // The spinresult layout is shared with the win dialog in onPostExecute; only
                    // this text differs.
                    message.setText("Bad Luck! No Coins");

                    yesView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myalertDialog.dismiss();
                        }
                    });

                    myalertDialog.show();
                    Window window = myalertDialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                else {

                    // Either value is null if it was never stored; null is then sent as the text
                    // "null" by toQueryString.
                    SharedPreferences getPrefs = getSharedPreferences("Spin", MODE_PRIVATE);
                    String User_Id = getPrefs.getString("user_id", null);
                    String Session_Id = getPrefs.getString("SessionKey", null);

                    Calendar c = Calendar.getInstance();
                    // Day/month/year with 24-hour time, in the device's default time zone and
                    // locale.
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String dtttimedate = df.format(c.getTime());

                    // The argument order must match strings[0] to strings[3] in doInBackground:
                    // user id, coins, timestamp, session id.
                    new EditSpinTask().execute(User_Id, String.valueOf(rewardAmount), dtttimedate, Session_Id);
                }
            }
        });

        // Goes back to HomeActivity exactly like onBackPressed; the click does not change the
        // stored sound setting.
        soundButton=(ImageView) findViewById(R.id.sound);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                Intent intent = new Intent(SpinActivity.this, HomeActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(SpinActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
                startActivity(intent, bndlanimation);
                finish();
            }
        });

    }

    // Rewarded Ad
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardedAd != null) {
            // Releases the ad's resources together with the activity.
            rewardedAd.destroyView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardedAd != null) {
            // Forwards the pause and resume lifecycle to the ad object.
            rewardedAd.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rewardedAd != null) {
            rewardedAd.onResume();
        }
    }

    /**
     * nextInt(10) gives 0 to 9, so the wheel turns 10 to 19 full rounds before stopping.
     */
    public final int randomRound() {
        Random r = new Random();
        int random = r.nextInt(10) + 10;
        return random;
    }

    /**
     * Returns true only on the very first call, because it records "RanBefore" as a side effect; a
     * second call in the same run already returns false.
     */
    public final boolean isFirstRun() {

        // restore preference
        SharedPreferences restorePrefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = restorePrefs.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first run of program; do one-time program init
            // remember that the first run was done
            SharedPreferences.Editor editor = restorePrefs.edit();
            editor.putBoolean("RanBefore", true);
            editor.apply();
        }
        return !ranBefore;
    }

    /**
     * For the eight slots, nextInt(8)+1 gives 1 to 8; luckyItems must not be empty, or nextInt
     * throws.
     */
    public final int pickRandomIndex(){
        Random r = new Random();
        // The wheel's target indexes are 1-based: 1..8 for the eight slots.
        int random = r.nextInt(luckyItems.size()) + 1;
        return random;
    }

    /**
     * Names are appended as they are and only values are URL-encoded. For example, coins 10 and a
     * timestamp with a space and colons give "coins=10&dtttimedate=" followed by "%2F" for each
     * slash, "+" for the space and "%3A" for each colon. An empty list gives "".
     */
    public final String toQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (NameValuePair param : params) {
            if (first == true) {
                first = false;
            } else {
                stringBuilder.append("&");
            }
            stringBuilder.append(param.getName());
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }

        String result = stringBuilder.toString();

        return result;
    }

    /**
     * The progress HUD is a field initializer, so it is shown on the UI thread as soon as the task
     * is constructed. onPostExecute dismisses it in its finally block.
     */
    public class EditSpinTask extends AsyncTask<String, Void, String> {

        /**
         * Stays null if any step below throws, and onPostExecute then fails to parse it.
         */
        public String response = null;
        public KProgressHUD progressHud = KProgressHUD.create(SpinActivity.this)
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

            HttpURLConnection connection = null;
            try {

                URL url = new URL(Constant.BASE_URL + Constant.EDIT_SPIN);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                // setDoOutput(true) is needed before getOutputStream can write the form body.
                connection.setDoOutput(true);

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("user_id", strings[0]));
                params.add(new BasicNameValuePair("coins", strings[1]));
                params.add(new BasicNameValuePair("dtttimedate", strings[2]));
                params.add(new BasicNameValuePair("session_id", strings[3]));

                // writeBytes writes only the low byte of each character, which is enough here
                // because URL encoding leaves only ASCII in the query string.
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.writeBytes(SpinActivity.this.toQueryString(params));
                os.flush();
                os.close();

                BufferedInputStream bis;
                int responseCode = connection.getResponseCode();
                // Status codes of 400 and above are read from the error stream, so the server's
                // error body is still returned and parsed.
                if (responseCode >= 400) {
                    bis = new BufferedInputStream(connection.getErrorStream());

                } else {
                    bis = new BufferedInputStream(connection.getInputStream());
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                StringBuffer buffer = new StringBuffer();

                // Lines are joined with '\r', which JSON parsing treats as whitespace.
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    buffer.append(line);
                    buffer.append('\r');
                }

                br.close();
                response = buffer.toString();
            } catch (Exception e) {
                // The exception is only printed; the task still returns, and the null response
                // leads to the "Try Again Later" toast.
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(String result) {

            try {
                // A null or non-JSON result throws here and lands in the catch below.
                JSONObject object = new JSONObject(result);

                String Status = object.optString("status");
                String  Message = object.optString("message");


                // Success is judged only by this exact message text; "status" is read but never
                // checked.
                if(Message != null && !Message.equals("") && Message.equals("Coins Update Successfully")){

                    playAlertSound();
                    SharedPreferences restorePrefsOne = getSharedPreferences("SpinCounter", MODE_PRIVATE);
                    int counterValueOne= restorePrefsOne.getInt("counter",0);
                    SharedPreferences sharedPrefOne = getSharedPreferences("SpinCounter",MODE_PRIVATE);
                    SharedPreferences.Editor EdOne=sharedPrefOne.edit();
                    // The spin credit is used up only after the server confirms the coins, so a
                    // failed update leaves the counter unchanged.
                    EdOne.putInt("counter",counterValueOne-1);
                    EdOne.apply();

                    SharedPreferences restorePrefsTwo = getSharedPreferences("SpinCounter", MODE_PRIVATE);
                    int counterValueTwo= restorePrefsTwo.getInt("counter",0);
                    if(counterValueTwo<0)
                        counterValueTwo = 0;
                    counterView.setText(String.valueOf(counterValueTwo));


                    // The server's balance replaces the local total rather than adding to it. A
                    // response without "user_info" makes optJSONObject return null, and the
                    // resulting exception shows the "Try Again Later" toast.
                    String coins = object.optJSONObject("user_info").optString("coins");
                    SharedPreferences sharedPref2=getSharedPreferences("Spin", MODE_PRIVATE);
                    SharedPreferences.Editor Ed2=sharedPref2.edit();
                    Ed2.putString("TotalCoins",coins);
                    Ed2.apply();

                    SharedPreferences getPrefs = getSharedPreferences("Spin", MODE_PRIVATE);
                    String stringcoins = getPrefs.getString("TotalCoins",null);
                    totalCoinsView.setText(stringcoins);

                    LayoutInflater inflater = LayoutInflater.from(SpinActivity.this);
                    final View yesView = inflater.inflate(R.layout.spinresult, null);
                    final AlertDialog myalertDialog = new AlertDialog.Builder(SpinActivity.this).create();
                    myalertDialog.setView(yesView);
                    myalertDialog.setCanceledOnTouchOutside(false);
                    myalertDialog.setCancelable(false);

                    TextViewCustom message = (TextViewCustom) yesView.findViewById(R.id.settext);
                    // Reads the rewardAmount field at callback time, which is the amount set by
                    // the spin that started this task.
                    message.setText("Congratulations! "+String.valueOf(rewardAmount)+" Coins Added to Your Wallet");

                    yesView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myalertDialog.dismiss();
                        }
                    });

                    myalertDialog.show();
                    Window window = myalertDialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }else{
                    // Any other message is shown as a toast, and the activity restarts without
                    // using up a spin.
                    Toast.makeText(SpinActivity.this, Message, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(SpinActivity.this, SpinActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(SpinActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
                    startActivity(intent, bndlanimation);
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(SpinActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
            }
            finally {
                // Dismissing in finally closes the HUD on the success, failure and exception paths
                // alike.
                if (progressHud != null) {
                    if (progressHud.isShowing()) {
                        progressHud.dismiss();
                    }
                }
            }
        }
    }

     // Rewarded Ad

    @Override
    public void onRewardedVideoLoaded(LVDORewardedAd rvad) {

    }

    @Override
    public void onRewardedVideoShown(LVDORewardedAd rvad) {

    }

    /**
     * Called by the ad library when the video finishes; this is the only place in this screen
     * where an ad adds a spin credit.
     */
    @Override
    public void onRewardedVideoCompleted(LVDORewardedAd rvad) {
        // Grant one extra spin as the reward.
        SharedPreferences restorePrefsCoin = getSharedPreferences("SpinCounter", MODE_PRIVATE);
        int newcoininsString = restorePrefsCoin.getInt("counter", 0);
        SharedPreferences sharedPrefcoin = getSharedPreferences("SpinCounter", MODE_PRIVATE);
        SharedPreferences.Editor Ed2 = sharedPrefcoin.edit();
        // Adds one credit, so a counter of 0 becomes 1 and the next Play click is allowed to spin.
        Ed2.putInt("counter", newcoininsString + 1);
        Ed2.apply();

        SharedPreferences restorePrefsCoin2 = getSharedPreferences("SpinCounter", MODE_PRIVATE);
        int coins = restorePrefsCoin2.getInt("counter", 0);
        // Floors only the displayed value, like the other counter updates.
        if (coins < 0)
            coins = 0;
        counterView.setText(String.valueOf(coins));
    }

    @Override
    public void onRewardedVideoDismissed(LVDORewardedAd rvad) {

        // Runs whether or not the video was completed; the restart rebuilds the screen so onCreate
        // reads fresh values and loads a new ad.
        playAlertSound();
        // Restart the activity without animation.
        finish();
        // Each overridePendingTransition(0, 0) suppresses the animation for the transition just
        // started, so the restart looks seamless.
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);

    }

    /**
     * A failed show or load is ignored: no credit is granted and the screen stays as it is.
     */
    @Override
    public void onRewardedVideoShownError(LVDORewardedAd rvad, LVDOConstants.LVDOErrorCode error) {

    }

    @Override
    public void onRewardedVideoFailed(LVDORewardedAd rvad, LVDOConstants.LVDOErrorCode error) {

    }
}
