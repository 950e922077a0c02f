/*
 * Drives the app's account screens end to end in Robolectric. Most tests start a backend with
 * given data, seed the preferences that signing in would leave, launch the app through AppDriver
 * and run typed and clicked steps with perform(), then check screen texts, toasts, intents sent
 * outside the app, the backend's user record and saved preferences. The push test skips the
 * screens: it registers the manifest's receiver by hand, sends it a message broadcast and follows
 * the started service to the notification it posts.
 */
package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import com.elmelia.ads.lw.SdkTestSupport;
import com.google.firebase.provider.FirebaseInitProvider;
import com.valrovex.spinwheel.playquiz.activities.ChangePasswordActivity;
import com.valrovex.spinwheel.playquiz.activities.HomeActivity;
import com.valrovex.spinwheel.playquiz.activities.SplashActivity;
import com.valrovex.spinwheel.playquiz.services.MyFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import stubs.backend.Backend;

/** Scoreboard, notifications, invite, profile, change password and push messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** A second user, with more coins than demo. */
    private static final String ANN = "{\"user_id\": \"2\", \"username\": \"Ann\", \"email\": \"ann@example.com\","
            + " \"password\": \"ann12345\", \"phone\": \"+15550100002\", \"coins\": 300, \"referral_code\": \"ANN2100\"},";

    /**
     * A JUnit rule, so JUnit runs its setup and teardown around each test; the backend and its
     * data come from it.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Screen reports are printed to a stream that discards them, while toasts and outside intents
     * are still gathered in the driver's lists.
     */
    private final AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    private Backend backend;

    private void openHome(Path data) throws Exception {
        // Kept in a field so that tests can read the user record the app changed on the backend.
        backend = standIns.startBackend(data);
        // what signing in stored
        context.getSharedPreferences("Spin", Context.MODE_PRIVATE).edit().putString("user_id", "1")
                .putString("Email", "demo@example.com").putString("ReferralCode", "DEMO120").apply();
        // The launch is given up to 30 s of app time, by which the seeded sign-in must have led to
        // the home screen, as the next line asserts.
        driver.launch().settle(30);
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    private List<String> screenTexts() {
        return AppDriver.texts(driver.current().getWindow().getDecorView());
    }

    private String lastToast() {
        // Throws when no toast has been shown yet.
        return driver.toasts.get(driver.toasts.size() - 1);
    }

    @Test
    public void theScoreboardRanksUsersByCoinsAndTheNotificationsListTheBackendsMessages() throws Exception {
        // The second user's entry ends with a comma, so putting it right after the array's opening
        // bracket keeps the data valid JSON with that user first.
        openHome(StandIns.backendDataWith("\"users\": [", "\"users\": [" + ANN));
        driver.perform("click score");
        List<String> board = screenTexts();
        assertTrue(board.toString(), board.containsAll(List.of("1", "Ann", "300", "2", "demo", "120")));
        // With 300 coins against demo's 120, the second user must be listed above demo.
        assertTrue(board.indexOf("Ann") < board.indexOf("demo"));

        // back returns to the home screen, from which the menu opens the notification list.
        driver.perform("back; click menu; click Notification");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of(
                "Welcome! Spin the wheel every day for free coins.", "01/12/2026 09:00:00")));
    }

    @Test
    public void anEmptyNotificationListShowsTheEmptyView() throws Exception {
        // The old entries and their closing bracket now fall under the "unused" key, leaving the
        // notification list empty and the data valid JSON.
        openHome(StandIns.backendDataWith("\"notifications\": [", "\"notifications\": [], \"unused\": ["));
        driver.perform("click menu; click Notification");
        assertTrue(driver.current().findViewById(R.id.nodata).isShown());
    }

    @Test
    public void inviteCopiesTheReferralCodeAndSharesTheInviteThroughTheChooser() throws Exception {
        openHome(StandIns.BACKEND_DATA);
        // The referral code copied is the one openHome put in the preferences.
        driver.perform("click share; click copycode");
        assertEquals("Referral Code Copied...", lastToast());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("DEMO120", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        driver.perform("click invite");
        // A chooser intent names no component in the app's package, so the driver records it as an
        // outside intent rather than starting it.
        Intent chooser = driver.outsideIntents.get(driver.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use my referral code to earn more : DEMO120"));
    }

    @Test
    public void aNewNameIsSavedOnTheServerAndAnEmptyOneIsRefused() throws Exception {
        openHome(StandIns.BACKEND_DATA);
        driver.perform("click menu; click Profile");
        // The name shows in brackets because AppDriver.texts reports an EditText's text that way.
        assertTrue(screenTexts().containsAll(List.of("120 Coins", "[demo]", "demo@example.com")));
        // "username=" leaves the text after the equals sign empty, so the field is cleared before
        // the click.
        driver.perform("type username=; click signup");
        assertEquals("Please Enter User Name", lastToast());
        driver.perform("type username=Demo Two; click signup");
        assertEquals("Profile Update Successfully", lastToast());
        // The new name must reach both the backend's record and the preferences.
        assertEquals("Demo Two", backend.user("1").get("username").getAsString());
        assertEquals("Demo Two", context.getSharedPreferences("Spin", Context.MODE_PRIVATE).getString("Name", null));
        driver.perform("click signin");
        assertEquals(ChangePasswordActivity.class, driver.current().getClass());
    }

    @Test
    public void aPasswordChangeIsCheckedInOrderAndTakesEffectAtTheNextSignIn() throws Exception {
        openHome(StandIns.BACKEND_DATA);
        // Each click below fills one more field, so the toasts show the order of the checks: empty
        // current, empty new, empty retype, mismatch, and only then the wrong current password.
        driver.perform("click menu; click Profile; click signin; click signup");
        assertEquals("Enter Current Password", lastToast());
        driver.perform("type oldpassword=wrong; click signup");
        assertEquals("Enter New Password", lastToast());
        driver.perform("type newpassword=secret99; click signup");
        assertEquals("Enter Retype New Password", lastToast());
        driver.perform("type repassword=secret98; click signup");
        assertEquals("New Password And Retype Password Do Not Match", lastToast());
        driver.perform("type repassword=secret99; click signup");
        assertEquals("Current Password Is Wrong", lastToast());
        driver.perform("type oldpassword=demo1234; click signup");
        assertEquals("Password Changed Successfully", lastToast());

        // After logout the old password must be rejected and the new one accepted.
        driver.perform("back; back; click menu; click Logout; type email=demo@example.com; type password=demo1234; click signin");
        assertEquals("Invalid Email Or Password", lastToast());
        driver.perform("type password=secret99; click signin");
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheLaunchScreen() throws Exception {
        // Android starts the manifest's content providers with the app; Robolectric leaves them to the test
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Play services delivers a message as a broadcast to the receiver that the manifest declares
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("from", "app@fcm.googleapis.com").putExtra("google.message_id", "0:1")
                .putExtra("body", "Your daily spin is ready");
        // Taking the first match assumes the manifest declares at least one receiver for this
        // action.
        ResolveInfo declared = context.getPackageManager().queryBroadcastReceivers(push, 0).get(0);
        // and Android registers it with the app, which Robolectric leaves to the test too
        context.registerReceiver((BroadcastReceiver) Class.forName(declared.activityInfo.name).getDeclaredConstructor().newInstance(),
                new IntentFilter(push.getAction()));
        // Delivered only to the receiver registered just above, since the intent is limited to the
        // app's package.
        context.sendBroadcast(push);
        Intent[] started = new Intent[1];
        // getNextStartedService consumes the intent it returns, so the polling call stores it for
        // the assertions that follow.
        SdkTestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(MyFirebaseMessagingService.class.getName(), started[0].getComponent().getClassName());
        // Built from the started intent, so startCommand gives the service the message that the
        // receiver passed on.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, started[0]).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test waits for id 101 before reading
        // its title and text.
        SdkTestSupport.waitFor(() -> shadowOf(manager).getNotification(101) != null);
        Notification notification = shadowOf(manager).getNotification(101);
        assertEquals("Earn Money - Spin & Play Quiz", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your daily spin is ready", shadowOf(notification).getContentText().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());

        // No assertion follows: the test fails here only if handling a new token throws.
        service.onNewToken("token-1");
    }
}
