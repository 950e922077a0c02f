/*
 * Drives the app from its launch screen inside Robolectric and checks where each launch ends up,
 * depending on the backend data, the stored preferences and the network state. Each test either
 * starts the backend through the standIns rule or leaves it unstarted. It then launches through
 * the AppDriver and lets the app settle. Finally it inspects the recorded screens, the collected
 * toasts and the "Spin" preferences. The app's static Constant fields are shared, so some
 * assertions prove that the launch resets them.
 */
package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final StandIns standIns = new StandIns();
    /**
     * The Robolectric application context, so preferences read and written here are the same files
     * the app itself uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The driver prints to a stream over OutputStream.nullOutputStream(), so its output is dropped
     * and only the assertions report.
     */
    private final AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    /**
     * The "Spin" file holds the user's account keys (user_id, TotalCoins, Name, Email,
     * ReferralCode, SessionKey) as these tests read and write them.
     */
    private SharedPreferences spin() {
        return context.getSharedPreferences("Spin", Context.MODE_PRIVATE);
    }

    /**
     * Turns the driver's recorded screens into their classes in recorded order, so a whole
     * navigation path is compared with one List.of(...).
     */
    private List<Class<?>> screenTypes() {
        List<Class<?>> types = new ArrayList<>();
        for (Activity activity : driver.screens) {
            types.add(activity.getClass());
        }
        return types;
    }

    /**
     * Reads a view on the driver's current screen; the cast throws ClassCastException if the id is
     * not a TextView.
     */
    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    @Test
    public void aNewUserIsTakenFromTheLaunchScreenToSignInWithTheSheetSettingsApplied() throws Exception {
        // The quiz state is dirtied first (counter 7, one leftover question), so the checks below
        // prove the launch resets it to 1 and empty.
        standIns.startBackend(StandIns.BACKEND_DATA);
        Constant.QUESTION_COUNTER = 7;
        Constant.contactListQuestion.add(new DataQuiz());
        driver.launch().settle(30);
        // No user_id is stored, so the splash hands over to sign-in rather than home.
        assertEquals(List.of(SplashActivity.class, SignInActivity.class), screenTypes());
        assertEquals(1, Constant.QUESTION_COUNTER);
        assertTrue(Constant.contactListQuestion.isEmpty());
        // The launch writes "On" into the separate "SpinSound" file.
        assertEquals("On", context.getSharedPreferences("SpinSound", 0).getString("Sound", null));
        // These three values come from the backend data the launch fetched.
        assertEquals("Yes", Constant.ADDDATA);
        assertEquals("spinquiz-sdk-key", Constant.ADD_KEY);
        assertEquals("http://127.0.0.1:8090/api/", Constant.BASE_URL);
    }

    @Test
    public void aStoredUserGoesStraightHomeAndSeesTheBalanceTheServerHolds() throws Exception {
        standIns.startBackend(StandIns.BACKEND_DATA);
        // TotalCoins is stored as 5, but home must show 120, so the balance shown is the server's
        // and not the cached one.
        spin().edit().putString("user_id", "1").putString("TotalCoins", "5").apply();
        driver.launch().settle(30);
        assertEquals(List.of(SplashActivity.class, HomeActivity.class), screenTypes());
        assertEquals("120", text(R.id.totalcoin));
        // The launch also writes the server's name for the user into the preferences.
        assertEquals("demo", spin().getString("Name", null));
    }

    @Test
    public void anOlderVersionThanTheSheetsGetsTheUpdateDialogWhichOpensTheStore() throws Exception {
        // backendDataWith swaps text in the backend data, so the sheet reports versionCode 2
        // instead of 1.
        standIns.startBackend(StandIns.backendDataWith("\"versionCode\": 1", "\"versionCode\": 2"));
        driver.launch().settle(30);
        assertEquals(List.of(SplashActivity.class), screenTypes());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        // The OK button's click starts an intent, and getNextStartedActivity returns it from the
        // splash screen.
        Intent store = shadowOf(driver.current()).getNextStartedActivity();
        assertEquals("market://details?id=com.valrovex.spinwheel.playquiz", store.getDataString());
    }

    @Test
    public void anUnreachableSheetIsReportedAndTheLaunchScreenCloses() throws Exception {
        // startBackend is never called here, so the launch gets no answer from the sheet.
        driver.launch().settle(30);
        assertEquals(List.of(SplashActivity.class), screenTypes());
        assertEquals(List.of("Try Again Later"), driver.toasts);
        assertTrue(driver.screens.get(0).isFinishing());
    }

    @Test
    public void withoutANetworkTheLaunchScreenSaysSoAndExits() throws Exception {
        // Every network Robolectric reports is set to DISCONNECTED, so any connectivity check the
        // app makes fails.
        for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SecurityManager previous = System.getSecurityManager();
        // This SecurityManager turns System.exit into a SecurityException carrying the status, and
        // allows every other permission check so the test itself keeps running.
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
            driver.launch().settle(10);
            // Reaching this line means the launch settled without calling exit.
            throw new AssertionError("the app did not exit");
        } catch (RuntimeException exit) {
            assertTrue(String.valueOf(exit), String.valueOf(exit).contains("exit 0"));
        } finally {
            // The previous manager is restored even on failure, so later tests can exit and check
            // permissions normally.
            System.setSecurityManager(previous);
        }
        assertEquals("Try to connect internet", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInStoresTheAccountAndOpensHomeWhileBadInputGetsItsMessage() throws Exception {
        standIns.startBackend(StandIns.BACKEND_DATA);
        driver.launch().settle(30);
        // perform runs semicolon-separated steps in order; this first attempt leaves the email
        // empty.
        driver.perform("type password=demo1234; click signin");
        assertEquals("Please Enter Email", driver.toasts.get(driver.toasts.size() - 1));
        driver.perform("type email=demo@example.com; type password=nope; click signin");
        assertEquals("Invalid Email Or Password", driver.toasts.get(driver.toasts.size() - 1));
        // The email typed in the previous step is still in its field, so only the password is
        // retyped.
        driver.perform("type password=demo1234; click signin");
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertEquals("120", text(R.id.totalcoin));
        assertEquals("1", spin().getString("user_id", null));
        assertEquals("demo@example.com", spin().getString("Email", null));
        // The referral code comes from the server's sign-in answer and is stored alongside user_id
        // and Email.
        assertEquals("DEMO120", spin().getString("ReferralCode", null));
    }
}
