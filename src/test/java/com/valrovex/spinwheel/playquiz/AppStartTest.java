package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.activities.Constant;
import com.valrovex.spinwheel.playquiz.activities.HomeActivity;
import com.valrovex.spinwheel.playquiz.activities.SignInActivity;
import com.valrovex.spinwheel.playquiz.activities.SplashActivity;
import com.valrovex.spinwheel.playquiz.utils.DataQuiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.adserver.AdServer;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());

    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private AdServer adServer;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServer(Paths.get("stubs/adserver/auction.json")).start(0);
        System.setProperty("chocolate.config.url", adServer.configUrl());
        driver = new AppDriver(QUIET);
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        adServer.stop();
        System.clearProperty("chocolate.config.url");
    }

    private void startBackend(Path data) throws Exception {
        backend = new Backend(data).start(Backend.PORT);
    }

    private SharedPreferences spin() {
        return context.getSharedPreferences("Spin", Context.MODE_PRIVATE);
    }

    private List<Class<?>> screenTypes() {
        List<Class<?>> types = new ArrayList<>();
        for (Activity activity : driver.screens) {
            types.add(activity.getClass());
        }
        return types;
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    @Test
    public void aNewUserIsTakenFromTheLaunchScreenToSignInWithTheSheetSettingsApplied() throws Exception {
        startBackend(Paths.get("stubs/backend/data.json"));
        Constant.QUESTION_COUNTER = 7;
        Constant.contactListQuestion.add(new DataQuiz());
        driver.launch().settle(30);
        assertEquals(List.of(SplashActivity.class, SignInActivity.class), screenTypes());
        assertEquals(1, Constant.QUESTION_COUNTER);
        assertTrue(Constant.contactListQuestion.isEmpty());
        assertEquals("On", context.getSharedPreferences("SpinSound", 0).getString("Sound", null));
        assertEquals("Yes", Constant.ADDDATA);
        assertEquals("spinquiz-sdk-key", Constant.ADD_KEY);
        assertEquals("http://127.0.0.1:8090/api/", Constant.BASE_URL);
    }

    @Test
    public void aStoredUserGoesStraightHomeAndSeesTheBalanceTheServerHolds() throws Exception {
        startBackend(Paths.get("stubs/backend/data.json"));
        spin().edit().putString("user_id", "1").putString("TotalCoins", "5").apply();
        driver.launch().settle(30);
        assertEquals(List.of(SplashActivity.class, HomeActivity.class), screenTypes());
        assertEquals("120", text(R.id.totalcoin));
        assertEquals("demo", spin().getString("Name", null));
    }

    @Test
    public void anOlderVersionThanTheSheetsGetsTheUpdateDialogWhichOpensTheStore() throws Exception {
        Path data = Files.createTempFile("backend", ".json");
        Files.writeString(data, Files.readString(Paths.get("stubs/backend/data.json")).replace("\"versionCode\": 1", "\"versionCode\": 2"));
        startBackend(data);
        driver.launch().settle(30);
        assertEquals(List.of(SplashActivity.class), screenTypes());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        Intent store = shadowOf(driver.current()).getNextStartedActivity();
        assertEquals("market://details?id=com.valrovex.spinwheel.playquiz", store.getDataString());
    }

    @Test
    public void withoutANetworkTheLaunchScreenSaysSoAndExits() throws Exception {
        for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            driver.launch();
            throw new AssertionError("the app did not exit");
        } catch (RuntimeException exit) {
            assertTrue(String.valueOf(exit), String.valueOf(exit).contains("exit 0"));
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("Try to connect internet", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInStoresTheAccountAndOpensHomeWhileBadInputGetsItsMessage() throws Exception {
        startBackend(Paths.get("stubs/backend/data.json"));
        driver.launch().settle(30);
        driver.perform("type password=demo1234; click signin");
        assertEquals("Please Enter Email", driver.toasts.get(driver.toasts.size() - 1));
        driver.perform("type email=demo@example.com; type password=nope; click signin");
        assertEquals("Invalid Email Or Password", driver.toasts.get(driver.toasts.size() - 1));
        driver.perform("type password=demo1234; click signin");
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertEquals("120", text(R.id.totalcoin));
        assertEquals("1", spin().getString("user_id", null));
        assertEquals("demo@example.com", spin().getString("Email", null));
        assertEquals("DEMO120", spin().getString("ReferralCode", null));
    }
}
