/*
 * Shows a leaderboard screen: on creation it may start an interstitial ad, reads the click-sound
 * preference, and fetches scores from the server on a background task. ScoreBoardTask posts to the
 * scoreboard endpoint, then parses the JSON reply on the main thread into DataScoreBoard rows for
 * the list, or shows the no-data view instead. The back key and the drawer button both return to
 * HomeActivity with a slide animation and finish this screen. The ad object exists only when the
 * ad flag is on, so every lifecycle hook checks it for null first.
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
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterScoreBoard;
import com.valrovex.spinwheel.playquiz.custom.TextViewCustom;
import com.valrovex.spinwheel.playquiz.utils.DataScoreBoard;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreBoardActivity extends Activity implements LVDOInterstitialListener {
	public ImageView drawwer;
	public ListView listView;
	public TextViewCustom noDataView;
	/**
	 * Refilled on each task result, cleared first so a rerun does not duplicate rows.
	 */
	public ArrayList<DataScoreBoard> scoreList = new ArrayList<DataScoreBoard>();


	public EarnCode earnCode;
	public String addKey;

	public LVDOAdRequest adRequest;
	public LVDOInterstitialAd interstitialAd;

	@Override
	public void onInterstitialFailed(LVDOInterstitialAd ad, LVDOConstants.LVDOErrorCode errorCode) {
	}
	@Override
	public void onInterstitialShown(LVDOInterstitialAd ad) {
	}

	@Override
	public void onInterstitialLoaded(LVDOInterstitialAd ad) {
		// The ad is shown as soon as it finishes loading, with no further user action.
		interstitialAd.show();
	}
	@Override
	public void onInterstitialClicked(LVDOInterstitialAd ad) {
	}

	@Override
	public void onInterstitialDismissed(LVDOInterstitialAd ad) {
	}

	public String soundSetting;


	@Override
	public void onBackPressed() {
		playClickSound();
		startActivity(new Intent(ScoreBoardActivity.this,HomeActivity.class), ActivityOptions.makeCustomAnimation(this, R.anim.left_to_right,
				R.anim.right_to_left).toBundle());
		// Finishing keeps this screen from staying on the back stack under the new HomeActivity.
		ScoreBoardActivity.this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoreboard);

		addKey = Constant.ADD_KEY;

		earnCode = new EarnCode();
		earnCode.loadGoogleBannerAds(this, findViewById(R.id.linear_add));


		// When the flag is anything but "Yes", interstitialAd stays null, which onDestroy, onPause
		// and onResume guard against.
		if(Constant.ADDDATA.equals("Yes")) {
			adRequest = new LVDOAdRequest(this);
			Chocolate.init(this, addKey, adRequest, new InitCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError(String error) {
				}
			});
			interstitialAd = new LVDOInterstitialAd(this, this);
			//Load interstitial Ad
			interstitialAd.loadAd(adRequest);
		}


		//Initialize SharedPreferences
		SharedPreferences getSoundSetting = getSharedPreferences("SpinSound",
				0);

		// Null when the preference was never saved, which leaves playClickSound silent.
		soundSetting = getSoundSetting.getString("Sound", null);

		
		drawwer = (ImageView) findViewById(R.id.btn_drawwer);
		drawwer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playClickSound();
				Intent mIntent = new Intent(ScoreBoardActivity.this,HomeActivity.class);
				Bundle bndlanimation = ActivityOptions.makeCustomAnimation(ScoreBoardActivity.this, R.anim.left_to_right,R.anim.right_to_left).toBundle();
              	startActivity(mIntent, bndlanimation);
              	ScoreBoardActivity.this.finish();
			}
		});


		listView = (ListView) findViewById(R.id.list);
		noDataView = (TextViewCustom) findViewById(R.id.nodata);
		// Runs last because onPostExecute writes to listView and noDataView, which must already be
		// assigned.
		new ScoreBoardTask().execute();
	
	}
	public class ScoreBoardTask extends AsyncTask<String, Void, String> {

		public String response=null;

		/**
		 * Built as a field initializer, so the spinner appears when the task object is created on
		 * the main thread. It is only dismissed in onPostExecute.
		 */
		public KProgressHUD progressHud = KProgressHUD.create(ScoreBoardActivity.this)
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
		public String doInBackground(String... sUrl) {

			HttpURLConnection conn = null;

			String url = Constant.BASE_URL + Constant.SCOREBOARD;

				try {
					URL mUrl = new URL(url);

					conn = (HttpURLConnection) mUrl.openConnection();
					// A POST with an empty body: the output stream is opened and closed without
					// writing anything.
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					conn.setDoInput(true);
					conn.setDoOutput(true);

					new ArrayList<>();

					DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
					printout.flush();
					printout.close();

					BufferedInputStream in;
					// For status 400 and above the error stream is read instead, so an error body
					// still reaches the JSON parsing.
					if (conn.getResponseCode() >= 400) {
						in = new BufferedInputStream(conn.getErrorStream());
					} else {
						in = new BufferedInputStream(conn.getInputStream());
					}
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					StringBuffer buffer =new StringBuffer();
					String line = "";
					while((line = r.readLine()) != null){
						// Lines are rejoined with '\r' separators, which the JSON parser treats as
						// whitespace.
						buffer.append(line).append('\r');
					}
					r.close();
					response = buffer.toString();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Stays null when any step above throws. Parsing that value then fails and ends in the
			// catch branch of onPostExecute.
			return response;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(String certificate) {
			try
			{
				scoreList.clear();
				JSONObject json = new JSONObject(certificate);
				String status= json.getString("message");
				// Only this exact message counts as an error reply. Any other message goes on to
				// read the "Data" array.
				if(status.equals("Some Error Occured")){
					noDataView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else {
					noDataView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				JSONArray dataArray = new JSONArray();
				dataArray = json.getJSONArray("Data");

				// Rank shown in the list comes from array order, not from the user_id field. For
				// example, the third element gets id "3".
				int srNo = 1;
				for (int h1 = 0; h1 < dataArray.length(); h1++) {

					JSONObject objUserId = dataArray.getJSONObject(h1);

					String userId = objUserId.getString("user_id");
					String userName = objUserId.getString("username");
					String points = objUserId.getString("coins");

					DataScoreBoard obj = new DataScoreBoard();

					obj.setId(String.valueOf(srNo));
					obj.setTitle(userName.toString());
					// A non-numeric coins value throws here, so the adapter is never set and the
					// catch branch shows the no-data view.
					obj.setCoins(Integer.parseInt(points));

					scoreList.add(obj);
					srNo++;
				}
				MyCustomBaseAdapterScoreBoard baseAdapterScoreBoard = new MyCustomBaseAdapterScoreBoard(ScoreBoardActivity.this, scoreList);
				listView.setAdapter(baseAdapterScoreBoard);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ScoreBoardActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
				noDataView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			finally
			{
				// Runs on success and failure alike, so the spinner never stays on screen after a
				// result.
				if (progressHud != null && progressHud.isShowing())
				{
					progressHud.dismiss();
				}
			}

		}
	}

	@Override
	public void onDestroy() {
		if (interstitialAd != null) {
			// Releases the ad view before the activity is torn down.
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

	public final void playClickSound() {
		// Putting the literal first keeps a null setting from throwing. Any value other than "On"
		// plays nothing.
		if ("On".equals(soundSetting)) {
			MediaPlayer mp = MediaPlayer.create(this, R.raw.clickmp);
			// Each click creates a new player, which frees itself once playback completes.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
	}

}
