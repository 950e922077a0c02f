/*
 * Calls EarnCode's ad helpers directly, with no activity, and reads their effects off the
 * Robolectric main looper. Two static Constant fields switch the behaviour: ADDDATA ("Yes" or
 * "No") and IS_FULL_ADS_RUNNABLE ("onWork" or "offWork"). Results only appear once the looper
 * runs, so each test sets the fields, makes the call, idles the looper and then checks.
 * resetConstants puts the shared fields back after each test.
 */
package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.valrovex.spinwheel.playquiz.activities.Constant;
import com.valrovex.spinwheel.playquiz.activities.EarnCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EarnCodeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The defaults restored here (null, "onWork", 2000) are the starting values that
     * fullScreenTimerDoesNothingWhileAdsAreOnWork relies on.
     */
    @After
    public void resetConstants() {
        Constant.ADDDATA = null;
        Constant.IS_FULL_ADS_RUNNABLE = "onWork";
        Constant.CHANGE_SCREEN_TIME_OUT = 2000;
    }

    /**
     * A bare LinearLayout given the R.id.linear_add id, standing alone as the container the banner
     * helper fills.
     */
    private LinearLayout bannerSlot() {
        LinearLayout slot = new LinearLayout(context);
        slot.setId(R.id.linear_add);
        return slot;
    }

    @Test
    public void bannerShowsOnceLoadedWhenAdsAreOn() {
        Constant.ADDDATA = "Yes";
        LinearLayout slot = bannerSlot();
        new EarnCode().loadGoogleBannerAds(context, slot);
        // Right after the call the slot is still GONE; it turns VISIBLE only once the posted load
        // completes.
        assertEquals(View.GONE, slot.getVisibility());
        // Idling runs the callbacks posted during the load, including the one that shows the slot.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.getChildAt(0) instanceof AdView);
    }

    @Test
    public void bannerIsNotAddedWhenAdsAreOff() {
        Constant.ADDDATA = "No";
        LinearLayout slot = bannerSlot();
        new EarnCode().loadGoogleBannerAds(context, slot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void interstitialLoadsOnlyWhenAdsAreOnAndFullScreenAdsAreOnWork() {
        Constant.ADDDATA = "Yes";
        Constant.IS_FULL_ADS_RUNNABLE = "onWork";
        // There are three calls: ads on with "onWork", ads on with "offWork", and ads off with
        // "onWork". The looper is idled once for all three, and only the first may load.
        com.google.android.gms.ads.InterstitialAd on = new EarnCode().loadGooglemInterstitialAds(context);
        Constant.IS_FULL_ADS_RUNNABLE = "offWork";
        com.google.android.gms.ads.InterstitialAd resting = new EarnCode().loadGooglemInterstitialAds(context);
        Constant.ADDDATA = "No";
        Constant.IS_FULL_ADS_RUNNABLE = "onWork";
        com.google.android.gms.ads.InterstitialAd off = new EarnCode().loadGooglemInterstitialAds(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(on.isLoaded());
        assertFalse(resting.isLoaded());
        assertFalse(off.isLoaded());
    }

    @Test
    public void fullScreenTimerReenablesAdsAndShortensScreenChangesAfterFiveSeconds() {
        // The timer acts only from "offWork", so the test starts it there.
        Constant.IS_FULL_ADS_RUNNABLE = "offWork";
        new EarnCode().FullScreenAdsTimer();
        // After 4000 ms the field is unchanged; by 5500 ms in total it has flipped. This places
        // the switch between four and five and a half seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("offWork", Constant.IS_FULL_ADS_RUNNABLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("onWork", Constant.IS_FULL_ADS_RUNNABLE);
        // The screen-change timeout drops from its default of 2000 to 500 when the timer fires.
        assertEquals(500, Constant.CHANGE_SCREEN_TIME_OUT);
    }

    @Test
    public void fullScreenTimerDoesNothingWhileAdsAreOnWork() {
        // IS_FULL_ADS_RUNNABLE is left at "onWork", the value resetConstants restores. Even 6000
        // ms later, the timeout keeps its 2000.
        new EarnCode().FullScreenAdsTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(2000, Constant.CHANGE_SCREEN_TIME_OUT);
    }
}
