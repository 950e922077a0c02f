/*
 * Checks the home screen of a signed-in user. It covers each menu entry and button opening its
 * screen or a store link, logout clearing the session, the sound toggle flipping its stored value,
 * and an interstitial appearing over time only while ads are on. Every test begins in openHome,
 * which starts the backend, stores user_id "1" and launches, so the splash goes straight home.
 * Navigation uses AppDriver clicks by view name or menu title. Results are read from the driver's
 * current screen, its recorded screens and the intents that left the app.
 */
package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valrovex.spinwheel.playquiz.activities.HomeActivity;
import com.valrovex.spinwheel.playquiz.activities.InviteActivity;
import com.valrovex.spinwheel.playquiz.activities.NotificationActivity;
import com.valrovex.spinwheel.playquiz.activities.ProfileActivity;
import com.valrovex.spinwheel.playquiz.activities.QuizHomeActivity;
import com.valrovex.spinwheel.playquiz.activities.ScoreBoardActivity;
import com.valrovex.spinwheel.playquiz.activities.SignInActivity;
import com.valrovex.spinwheel.playquiz.activities.SpinActivity;
import com.valrovex.spinwheel.playquiz.activities.TermsActivity;
import com.valrovex.spinwheel.playquiz.activities.WalletActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    private SharedPreferences spin() {
        return context.getSharedPreferences("Spin", Context.MODE_PRIVATE);
    }

    /** Launches the app for the signed-in demo user, with the given backend data. */
    private void openHome(Path data) throws Exception {
        standIns.startBackend(data);
        spin().edit().putString("user_id", "1").apply();
        driver.launch().settle(30);
        // Asserting home here keeps a failed launch from being reported as a failure of the later
        // steps.
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    @Test
    public void eachMenuEntryAndButtonOpensItsScreenOrTheStore() throws Exception {
        openHome(StandIns.BACKEND_DATA);
        // A LinkedHashMap visits targets in the order listed. A key such as "menu;Wallet" means
        // click "menu" and then "Wallet", and the key also serves as the assertion message.
        Map<String, Class<?>> targets = new LinkedHashMap<>();
        targets.put("menu;Wallet", WalletActivity.class);
        targets.put("menu;Notification", NotificationActivity.class);
        targets.put("menu;Profile", ProfileActivity.class);
        targets.put("menu;Terms & Condition", TermsActivity.class);
        targets.put("menu;Invite", InviteActivity.class);
        targets.put("spin", SpinActivity.class);
        targets.put("quiz", QuizHomeActivity.class);
        targets.put("score", ScoreBoardActivity.class);
        targets.put("share", InviteActivity.class);
        for (Map.Entry<String, Class<?>> target : targets.entrySet()) {
            // Each target starts from a fresh HomeActivity, so the screen the previous target
            // opened does not affect the next.
            driver.start(new Intent(context, HomeActivity.class));
            for (String view : target.getKey().split(";")) {
                driver.click(view);
            }
            driver.settle(10);
            assertEquals(target.getKey(), target.getValue(), driver.current().getClass());
        }
        // driver.screens now holds every screen opened in the loop; each TermsActivity among them
        // must show the terms text.
        for (android.app.Activity screen : driver.screens) {
            if (screen instanceof TermsActivity) {
                assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).toString().contains("These terms apply"));
            }
        }

        // Store entries leave the app, so the current screen stays home. The last outside intent
        // must carry the market URI for the app's package.
        for (String storeEntry : new String[]{"Rate Us", "Check Update"}) {
            driver.start(new Intent(context, HomeActivity.class));
            driver.click("menu").click(storeEntry).settle(10);
            assertEquals(HomeActivity.class, driver.current().getClass());
            assertEquals("market://details?id=com.valrovex.spinwheel.playquiz",
                    driver.outsideIntents.get(driver.outsideIntents.size() - 1).getDataString());
        }
    }

    @Test
    public void logoutForgetsTheUserAndReturnsToSignIn() throws Exception {
        openHome(StandIns.BACKEND_DATA);
        driver.click("menu").click("Logout").settle(10);
        assertEquals(SignInActivity.class, driver.current().getClass());
        // Logout removes both the user id and the session key, not just one of them.
        assertNull(spin().getString("user_id", null));
        assertNull(spin().getString("SessionKey", null));
    }

    @Test
    public void theSoundToggleSwitchesTheStoredSetting() throws Exception {
        openHome(StandIns.BACKEND_DATA);
        SharedPreferences sound = context.getSharedPreferences("SpinSound", 0);
        // Each click flips the value: the launch leaves "On", the first click gives "Off", and the
        // second gives "On" again.
        driver.click("sound");
        assertEquals("Off", sound.getString("Sound", null));
        driver.click("sound");
        assertEquals("On", sound.getString("Sound", null));
    }

    @Test
    public void anSdkInterstitialShowsEveryTwentySecondsWhileAdsAreOn() throws Exception {
        openHome(StandIns.BACKEND_DATA);
        // Empty dialog text means no dialog is open before any time passes.
        assertEquals("", driver.dialogText());
        driver.pass(22, 30);
        // The dialog text after driver.pass must name this ad unit, which QuizTest's play() also
        // sees before the questions start.
        assertTrue(driver.dialogText(), driver.dialogText().contains("ca-app-pub-3940256099942544/1033173712"));
    }

    @Test
    public void noSdkInterstitialShowsWhileAdsAreOff() throws Exception {
        // The backend data's "ads" value is swapped from "Yes" to "No", turning ads off for the
        // whole launch.
        openHome(StandIns.backendDataWith("\"ads\": \"Yes\"", "\"ads\": \"No\""));
        driver.pass(22, 30);
        assertEquals("", driver.dialogText());
    }
}
