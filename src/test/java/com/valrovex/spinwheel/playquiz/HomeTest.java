package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.adserver.AdServer;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private AdServer adServer;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServer(Paths.get("stubs/adserver/auction.json")).start(0);
        System.setProperty("chocolate.config.url", adServer.configUrl());
        driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void tearDown() {
        backend.stop();
        adServer.stop();
        System.clearProperty("chocolate.config.url");
    }

    private SharedPreferences spin() {
        return context.getSharedPreferences("Spin", Context.MODE_PRIVATE);
    }

    /** Launches the app for the signed-in demo user, with the given backend data. */
    private void openHome(Path data) throws Exception {
        backend = new Backend(data).start(Backend.PORT);
        spin().edit().putString("user_id", "1").apply();
        driver.launch().settle(30);
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    private String adDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppDriver.texts(dialog.getWindow().getDecorView()).toString() : "";
    }

    @Test
    public void eachMenuEntryAndButtonOpensItsScreenOrTheStore() throws Exception {
        openHome(Paths.get("stubs/backend/data.json"));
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
            driver.start(new Intent(context, HomeActivity.class));
            for (String view : target.getKey().split(";")) {
                driver.click(view);
            }
            driver.settle(10);
            assertEquals(target.getKey(), target.getValue(), driver.current().getClass());
        }
        for (android.app.Activity screen : driver.screens) {
            if (screen instanceof TermsActivity) {
                assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).toString().contains("These terms apply"));
            }
        }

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
        openHome(Paths.get("stubs/backend/data.json"));
        driver.click("menu").click("Logout").settle(10);
        assertEquals(SignInActivity.class, driver.current().getClass());
        assertNull(spin().getString("user_id", null));
        assertNull(spin().getString("SessionKey", null));
    }

    @Test
    public void theSoundToggleSwitchesTheStoredSetting() throws Exception {
        openHome(Paths.get("stubs/backend/data.json"));
        SharedPreferences sound = context.getSharedPreferences("SpinSound", 0);
        driver.click("sound");
        assertEquals("Off", sound.getString("Sound", null));
        driver.click("sound");
        assertEquals("On", sound.getString("Sound", null));
    }

    @Test
    public void anSdkInterstitialShowsEveryTwentySecondsWhileAdsAreOn() throws Exception {
        openHome(Paths.get("stubs/backend/data.json"));
        assertEquals("", adDialogText());
        driver.pass(22, 30);
        assertTrue(adDialogText(), adDialogText().contains("ca-app-pub-3940256099942544/1033173712"));
    }

    @Test
    public void noSdkInterstitialShowsWhileAdsAreOff() throws Exception {
        Path data = Files.createTempFile("backend", ".json");
        Files.writeString(data, Files.readString(Paths.get("stubs/backend/data.json")).replace("\"ads\": \"Yes\"", "\"ads\": \"No\""));
        openHome(data);
        driver.pass(22, 30);
        assertEquals("", adDialogText());
    }
}
