/*
 * Shows the end-of-quiz tally, reports the earned coins to the server and then returns to the quiz
 * home screen. onCreate counts the "Correct", "Wrong" and "Missed" entries in the shared list
 * Constant.contactListQuestion, shows those counts, and starts CoinsUpdateTask with the user id,
 * twice the correct count, a timestamp and the session key from the "Spin" preferences. The task
 * posts these as a form body built by buildQuery. On the exact success message, onPostExecute
 * stores the returned coin total, lowers a stored quiz counter and shows a confirmation dialog; on
 * any other reply it shows a toast and goes home. The back, drawer, success and failure paths
 * reset Constant.QUESTION_COUNTER to 1 and clear the shared list; the counter button's navigation
 * does not touch them.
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
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements the interstitial listener so ad callbacks can arrive here; all callbacks except the
 * loaded one are empty.
 */
public class QuizResultActivity extends Activity implements LVDOInterstitialListener {

    public TextViewCustom wrongView,correctView,missedView,totalView,counterButton;
    /**
     * Filled once by the loop in onCreate. correctCount is read again later for the score label
     * and the dialog text.
     */
    public int correctCount = 0,wrongCount=0,missedCount=0;
    public ImageView drawerButton;
    /**
     * Sounds play only when this equals "On"; a null value, meaning nothing was stored, keeps them
     * off.
     */
    public String soundSetting;
    public LVDOInterstitialAd interstitialAd;
    public InterstitialAd fullScreenAd;
    public EarnCode earnCode;

    @Override
    public void onBackPressed() {
        // Resets the shared quiz state before leaving, so the next quiz starts at question 1 with
        // an empty answer list.
        playClickSound();
        Constant.QUESTION_COUNTER=1;
        Constant.contactListQuestion.clear();
        Intent intent= new Intent(QuizResultActivity.this,QuizHomeActivity.class);


        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(QuizResultActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
        startActivity(intent, bndlanimation);

        // Finishing keeps the result screen off the back stack, so Back from home cannot return
        // here.
        finish();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quizesult);
        earnCode=new EarnCode();
        earnCode.loadGoogleBannerAds(QuizResultActivity.this,findViewById(R.id.linear_add));
        // Loaded now so the full-screen ad may be ready by the time the counter button is tapped.
        fullScreenAd=earnCode.loadGooglemInterstitialAds(QuizResultActivity.this);

        Constant.ADDDATA.equals("Yes");
        SharedPreferences prefsSound = getSharedPreferences("SpinSound",MODE_PRIVATE);
        soundSetting=prefsSound.getString("Sound", null);

        // Entries whose message is not one of the three exact strings are counted nowhere. For
        // example, Correct, Wrong, Correct, Missed gives 2, 1 and 1, which is a score of 4 coins.
        for(int i=0;i<Constant.contactListQuestion.size();i++) {
            if(Constant.contactListQuestion.get(i).getMessage().equals("Correct")){
                correctCount++;
            }else if(Constant.contactListQuestion.get(i).getMessage().equals("Wrong")) {
                wrongCount++;
            }else if(Constant.contactListQuestion.get(i).getMessage().equals("Missed")) {
                missedCount++;
            }
        }

        SharedPreferences prefs2 = getSharedPreferences("Spin", MODE_PRIVATE);
        final String user_id = prefs2.getString("user_id", null);

        Calendar calanderPromo = Calendar.getInstance();
        // Local time formatted day/month/year with a 24-hour clock; it is sent to the server as
        // the "dtttimedate" field.
        SimpleDateFormat sdfPromo = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String strDatePromo = sdfPromo.format(calanderPromo.getTime());
        String session_id = prefs2.getString("SessionKey", null);

        CoinsUpdateTask getClaimCoins=new CoinsUpdateTask();
        // The argument order must match the params indices read in doInBackground: 0 user id, 1
        // coins, 2 timestamp, 3 session key. A missing preference is passed as null and reaches
        // the body as the text "null".
        getClaimCoins.execute(user_id,String.valueOf(correctCount*2),strDatePromo,session_id);

        correctView=(TextViewCustom)findViewById(R.id.question);
        wrongView=(TextViewCustom)findViewById(R.id.question1);
        missedView=(TextViewCustom)findViewById(R.id.question2);

        totalView=(TextViewCustom)findViewById(R.id.total);
        // The score is two coins per correct answer, the same figure that was sent to the server.
        totalView.setText("Your Score "+ String.valueOf((correctCount*2))+" Coins");

        correctView.setText(String.valueOf(correctCount));
        wrongView.setText(String.valueOf(wrongCount));
        missedView.setText(String.valueOf(missedCount));

        counterButton=(TextViewCustom)findViewById(R.id.counter);
        // Shows a blocking overlay, waits Constant.CHANGE_SCREEN_TIME_OUT, then shows the
        // full-screen ad if it has loaded and otherwise goes home at once.
        counterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();

                final KProgressHUD progressHud = KProgressHUD.create(QuizResultActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .setBackgroundColor(Color.parseColor("#80000000"))
                        .show();
                // The listener is set before the delayed show, so closing the ad is what moves the
                // user on to the home screen.
                fullScreenAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {


                        Constant.IS_FULL_ADS_RUNNABLE = "offWork";
                        earnCode.FullScreenAdsTimer();
                        final Intent intent = new Intent(QuizResultActivity.this, QuizHomeActivity.class);
                        final Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(QuizResultActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
                        QuizResultActivity.this.startActivity(intent, bndlanimation);
                        QuizResultActivity.this.finish();
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The overlay is dismissed before either branch, so it never stays over
                        // the ad or the next screen.
                        progressHud.dismiss();
                        if (fullScreenAd.isLoaded()) {
                            fullScreenAd.show();

                        }else {
                            Intent intent = new Intent(QuizResultActivity.this, QuizHomeActivity.class);
                            Bundle bndlanimation =
                                    ActivityOptions.makeCustomAnimation(QuizResultActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
                            QuizResultActivity.this.startActivity(intent, bndlanimation);
                            QuizResultActivity.this.finish();
                        }
                    }
                },Constant.CHANGE_SCREEN_TIME_OUT);

            }
        });

        // The drawer button behaves like Back: it resets the quiz state and returns home.
        drawerButton = (ImageView) findViewById(R.id.btn_drawwer);
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                Constant.QUESTION_COUNTER=1;
                Constant.contactListQuestion.clear();
                Intent intent= new Intent(QuizResultActivity.this,QuizHomeActivity.class);


                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(QuizResultActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
                startActivity(intent, bndlanimation);
                finish();
            }
        });

    }

    /**
     * Each click creates a new player, which releases itself on completion; nothing is created
     * when sound is off.
     */
    private void playClickSound(){
        if ("On".equals(soundSetting)) {
            MediaPlayer mp=MediaPlayer.create(QuizResultActivity.this, R.raw.clickmp);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }
    /**
     * Used only after a successful coin update; it follows the same on/off rule and self-release
     * as the click sound.
     */
    private void playAlertSound(){
        if ("On".equals(soundSetting)) {
            MediaPlayer mp=MediaPlayer.create(QuizResultActivity.this, R.raw.alert);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        // Guarded because this field may be null when the activity is destroyed.
        if(interstitialAd!=null) {
            interstitialAd.destroyView();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onInterstitialLoaded(LVDOInterstitialAd ad) {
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

    /**
     * Sends the coin award in the background and handles the reply on the UI thread; it is started
     * once from onCreate.
     */
    public class CoinsUpdateTask extends AsyncTask<String, Void, String> {

        public KProgressHUD progressHud;
        public String resposneText = null;

        @Override
        public void onPreExecute() {
            // The overlay cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it in its finally block.
            progressHud = KProgressHUD.create(QuizResultActivity.this)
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
                // The endpoint is the shared base URL joined with the quiz-update path.
                String reponse_url = Constant.BASE_URL + Constant.EDIT_QUIZ;
                URL url = new URL(reponse_url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // Output must be enabled before getOutputStream can be used to write the form
                // body.
                urlConnection.setDoOutput(true);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", params[0]));
                nameValuePairs.add(new BasicNameValuePair("coins", params[1]));
                nameValuePairs.add(new BasicNameValuePair("dtttimedate", params[2]));
                nameValuePairs.add(new BasicNameValuePair("session_id", params[3]));

                // writeBytes writes only the low byte of each char, which is enough here because
                // buildQuery returns URL-encoded ASCII.
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.writeBytes(buildQuery(nameValuePairs));
                printout.flush();
                printout.close();

                InputStream in;
                // For 400 and above the error stream is read instead, so the server's error body
                // still reaches onPostExecute rather than raising an exception.
                if (urlConnection.getResponseCode() >= 400) {
                    in = new BufferedInputStream(urlConnection.getErrorStream());
                } else {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String line = null;
                // Lines are rejoined with '\r', which the JSON parser treats as whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append('\r');
                }
                reader.close();
                resposneText = sb.toString();

            } catch (Exception ex) {
                // On any failure resposneText stays null. The null return then fails to parse in
                // onPostExecute and takes its catch branch.
                ex.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return resposneText;
        }
        @Override
        public void onProgressUpdate(Void... values) {

        }
        @Override
        public void onPostExecute(final String result) {
            try {
                final JSONObject jsonObj = new JSONObject(result);
                jsonObj.optString("status");
                String messageError = jsonObj.optString("message");
                // Only this exact message counts as success. Any other text, including an empty
                // one, goes to the else branch.
                if (messageError != null && !messageError.equals("") && messageError.equals("Coins Update Successfully")) {
                    playAlertSound();

                    // If "user_info" is missing, this is null and the next line throws, which
                    // lands in the catch branch with the retry toast.
                    JSONObject jsonObject = jsonObj.optJSONObject("user_info");
                    String coins = jsonObject.optString("coins");

                    SharedPreferences  prefs = getSharedPreferences("QuizCounter", MODE_PRIVATE);
                    // With no stored value the default 0 gives -1; a stored 5 becomes 4.
                    int counter = prefs.getInt("counter", 0);
                    SharedPreferences.Editor editor = getSharedPreferences("QuizCounter", MODE_PRIVATE).edit();
                    editor.putInt("counter", counter-1);
                    editor.apply();

                    //Set TotalCoins
                    SharedPreferences prefs2 = getSharedPreferences("Spin", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = prefs2.edit();
                    // The server's total replaces the stored string; nothing is added on the
                    // client side.
                    editor2.putString("TotalCoins", coins);
                    editor2.apply();

                    // The state is reset while the screen stays open for the dialog; the user then
                    // leaves through the counter, drawer or Back.
                    Constant.QUESTION_COUNTER=1;
                    Constant.contactListQuestion.clear();
                    LayoutInflater inflater = LayoutInflater.from(QuizResultActivity.this);
                    View subView = inflater.inflate(R.layout.answerresult, null);

                    final AlertDialog review = new AlertDialog.Builder(QuizResultActivity.this).create();
                    review.setView(subView);
                    // Neither an outside touch nor Back closes the dialog, so the OK button is the
                    // only way to dismiss it.
                    review.setCanceledOnTouchOutside(false);
                    review.setCancelable(false);


                    final TextViewCustom text= (TextViewCustom) subView.findViewById(R.id.settext);

                    text.setText("Congratulations! "+String.valueOf(correctCount*2)+" Coins Added to Your Wallet");

                    final View reviewBtn = subView.findViewById(R.id.ok);
                    reviewBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            review.dismiss();
                        }
                    });

                    review.show();
                    // The width is set after show() because the dialog window is only laid out
                    // once it is shown.
                    review.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }else {
                    // Shows the server's own message, which may be empty, then leaves for the home
                    // screen.
                    Toast.makeText(QuizResultActivity.this, messageError, Toast.LENGTH_SHORT).show();
                    Constant.QUESTION_COUNTER=1;
                    Constant.contactListQuestion.clear();

                    Intent intent= new Intent(QuizResultActivity.this,QuizHomeActivity.class);
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(QuizResultActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
                    startActivity(intent, bndlanimation);
                    finish();
                }
            } catch (final Exception e) {
                // No reply or no JSON: no coins were added, so the user is told and the quiz
                // starts afresh.
                Toast.makeText(QuizResultActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                Constant.QUESTION_COUNTER=1;
                Constant.contactListQuestion.clear();
            } finally {
                // Runs on the success, failure and parse-error paths, so the overlay opened in
                // onPreExecute is always closed.
                if (progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }
            }
        }

    }

    /**
     * Joins the pairs as name=value separated by "&", encoding only the values as UTF-8. For
     * example, user_id 12 and coins 6 give "user_id=12&coins=6", and in the timestamp spaces
     * become "+", "/" becomes "%2F" and ":" becomes "%3A". A null value is sent as "null".
     */
    private String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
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
