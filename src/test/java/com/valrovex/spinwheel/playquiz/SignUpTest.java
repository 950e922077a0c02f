package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.activities.HomeActivity;
import com.valrovex.spinwheel.playquiz.activities.ReferralActivity;
import com.valrovex.spinwheel.playquiz.activities.SignInActivity;
import com.valrovex.spinwheel.playquiz.activities.VerifyPhoneActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import stubs.backend.Backend;

/**
 * Robolectric runs the activities on the JVM, so screens, toasts and preferences are real Android
 * objects held in memory.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Before each test StandIns resets the ad SDK and starts the ad server. After the test it
     * stops the ad server, and the backend too once startBackend has run.
     */
    @Rule
    public final StandIns standIns = new StandIns();
    /**
     * Driver output goes to a null stream, so test runs print nothing, unlike StartApp, which
     * passes System.out.
     */
    private final AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = standIns.startBackend(StandIns.BACKEND_DATA);
        driver.launch().settle(30);
    }

    /**
     * With no toast shown yet the index is -1 and get throws, which fails the test instead of
     * returning a value.
     */
    private String lastToast() {
        return driver.toasts.get(driver.toasts.size() - 1);
    }

    /**
     * Only the phone and referral vary; an empty referral string types an empty field.
     */
    private void fillSignUp(String phone, String referral) throws Exception {
        driver.click("signuplink");
        driver.perform("type username=Ann; type email=ann@example.com; type password=ann12345; type phone=" + phone
                + "; type referral=" + referral + "; click signin");
    }

    @Test
    public void aNewUserVerifiesTheNumberSignsUpWithAFriendsCodeAndTheFriendIsCredited() throws Exception {
        // The new number is not in the data file. DEMO120 is the demo user's code, as the 170-coin
        // check below shows.
        fillSignUp("+15550100002", "DEMO120");
        assertEquals(VerifyPhoneActivity.class, driver.current().getClass());
        // The code typed is the one the verification step last sent, so a correct code always
        // reaches Home.
        driver.perform("type editTextCode=" + driver.lastSmsCode() + "; click buttonSignIn");
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertEquals("0", ((TextView) driver.current().findViewById(R.id.totalcoin)).getText().toString());
        assertEquals("+15550100002", backend.user("2").get("phone").getAsString());

        // Signing back in as the demo user shows 170 = 120 starting coins + 50 for Ann's use of
        // the code, and referral history lists "Used By Ann" with 50.
        driver.perform("click menu; click Logout; type email=demo@example.com; type password=demo1234; click signin");
        assertEquals("170", ((TextView) driver.current().findViewById(R.id.totalcoin)).getText().toString());
        driver.perform("click menu; click Wallet; click referralhistory");
        assertEquals(ReferralActivity.class, driver.current().getClass());
        assertTrue(AppDriver.texts(driver.current().getWindow().getDecorView()).containsAll(List.of("Used By Ann", "50")));
    }

    @Test
    public void anUnknownReferralCodeIsRefusedButTheAccountIsMade() throws Exception {
        // An unknown code still leads through verification to Home. Only a toast reports it, and
        // the demo user keeps 120 coins, so nothing was credited.
        fillSignUp("+15550100002", "NOSUCH1");
        driver.perform("type editTextCode=" + driver.lastSmsCode() + "; click buttonSignIn");
        assertTrue(driver.toasts.contains("Invalid Referral Code"));
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertEquals(120, backend.user("1").get("coins").getAsInt());
    }

    @Test
    public void aNumberAlreadyRegisteredOrAnEmptyFieldGetsItsMessage() throws Exception {
        // Username and phone are both left empty, yet only the username message appears, so the
        // name is checked first.
        driver.perform("click signuplink; type email=ann@example.com; type password=ann12345; click signin");
        assertEquals("Please Enter User Name", lastToast());
        driver.perform("type username=Ann; click signin");
        assertEquals("Please Enter Mobile Number", lastToast());
        // +15550100001 belongs to the demo user, but the duplicate is only reported after the code
        // is verified, and the app then returns to sign-in.
        driver.perform("type phone=+15550100001; click signin");
        driver.perform("type editTextCode=" + driver.lastSmsCode() + "; click buttonSignIn");
        assertEquals(SignInActivity.class, driver.current().getClass());
        assertEquals("Mobile Number Already Registered", lastToast());
    }

    @Test
    public void aShortCodeIsRejectedOnTheFieldAndAWrongCodeGetsBothMessages() throws Exception {
        fillSignUp("+15550100002", "");
        String sent = driver.lastSmsCode();
        // A 3-digit code gets an error on the field itself and no toast.
        driver.perform("type editTextCode=123; click buttonSignIn");
        assertEquals("Enter valid code", ((EditText) driver.current().findViewById(R.id.editTextCode)).getError().toString());
        // The wrong code is picked so it can never match: if 000000 was sent, 111111 is typed
        // instead.
        String wrong = sent.equals("000000") ? "111111" : "000000";
        driver.perform("type editTextCode=" + wrong + "; click buttonSignIn");
        // The last two toasts must appear in this order, and the screen stays on verification.
        assertEquals(List.of("Try Again Later", "Invalid Code"), driver.toasts.subList(driver.toasts.size() - 2, driver.toasts.size()));
        assertEquals(VerifyPhoneActivity.class, driver.current().getClass());
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatSignsIn() throws Exception {
        driver.perform("click forgot; type email=nobody@example.com; click send");
        assertEquals("Email Not Registered", lastToast());
        driver.perform("click forgot; type email=demo@example.com; click send");
        assertEquals("New Password Sent To Your Email", lastToast());
        String mail = backend.mails().get(0);
        // The new password is the mail's last space-separated word: a mail ending "password is
        // abc123" gives "abc123".
        String password = mail.substring(mail.lastIndexOf(' ') + 1);
        driver.perform("type email=demo@example.com; type password=" + password + "; click signin");
        assertEquals(HomeActivity.class, driver.current().getClass());
    }
}
