/*
 * Loads Google banner and interstitial ads, each gated by flags in Constant, and runs a timer that
 * turns full-screen ads back on. The banner is added to a container that stays hidden until an ad
 * arrives. The interstitial is created and returned even when no load is started, so callers get
 * an object either way.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import com.valrovex.spinwheel.playquiz.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class EarnCode {

    public void loadGoogleBannerAds(Context context, final View mainView) {

        if (Constant.ADDDATA.equals("Yes")) {

            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Constant.BANNER_ADS);

            AdRequest adRequestBanner = new AdRequest.Builder().build();

            // The caller may pass the container itself; View.findViewById checks the view's own id
            // first, so it is then returned directly.
            final LinearLayout linearBanner = (LinearLayout) mainView.findViewById(R.id.linear_add);

            linearBanner.addView(adView);
            // Hidden until onAdLoaded shows it; on a failed load it stays hidden.
            linearBanner.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    linearBanner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });

            adView.loadAd(adRequestBanner);
        }
    }

    /**
     * Always returns a configured interstitial, but starts a load only when ADDDATA is "Yes" and
     * IS_FULL_ADS_RUNNABLE is "onWork".
     */
    public InterstitialAd loadGooglemInterstitialAds(Context context) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(Constant.G_INTERSTITIAL_ADS);

        if (Constant.ADDDATA.equals("Yes") && Constant.IS_FULL_ADS_RUNNABLE.equals("onWork")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

        return interstitial;
    }

    public void FullScreenAdsTimer() {

        if (Constant.IS_FULL_ADS_RUNNABLE.equals("offWork")) {
            // Starts only while the state is "offWork"; the ticks do nothing, and after 5000 ms
            // onFinish sets the state back to "onWork" and CHANGE_SCREEN_TIME_OUT to 500.
            new CountDownTimer(5000, 2000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Constant.IS_FULL_ADS_RUNNABLE = "onWork";
                    Constant.CHANGE_SCREEN_TIME_OUT = 500;
                }
            }.start();
        }
    }
}
