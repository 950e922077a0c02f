/*
 * These tests cover the wallet and its four history screens for demo user "1". openWallet starts
 * the backend from a given data file, stores the user id, launches and opens Wallet from Home's
 * menu. Tests then check the balance, withdrawal validation, session refusal and history lists
 * against the backend's stored user. The demo user starts with 120 coins and no transactions, coin
 * credits or referrals.
 */
package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.activities.CoinsActivity;
import com.valrovex.spinwheel.playquiz.activities.HomeActivity;
import com.valrovex.spinwheel.playquiz.activities.ReferralActivity;
import com.valrovex.spinwheel.playquiz.activities.TransactionActivity;
import com.valrovex.spinwheel.playquiz.activities.WalletActivity;
import com.valrovex.spinwheel.playquiz.activities.WithdrawActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    private Backend backend;

    /** Opens the wallet from Home's menu for the signed-in demo user. */
    private void openWallet(Path data) throws Exception {
        backend = standIns.startBackend(data);
        // The user id is stored before launch, so Home opens signed in.
        context.getSharedPreferences("Spin", Context.MODE_PRIVATE).edit().putString("user_id", "1").apply();
        driver.launch().settle(30);
        driver.perform("click menu; click Wallet");
        assertEquals(WalletActivity.class, driver.current().getClass());
    }

    private List<String> screenTexts() {
        return AppDriver.texts(driver.current().getWindow().getDecorView());
    }

    private String lastToast() {
        return driver.toasts.get(driver.toasts.size() - 1);
    }

    private void expireSession() {
        context.getSharedPreferences("Spin", Context.MODE_PRIVATE).edit().putString("SessionKey", "expired").apply();
    }

    @Test
    public void theWalletShowsTheBalanceAndOpensWithdrawAndEachHistory() throws Exception {
        openWallet(StandIns.BACKEND_DATA);
        assertEquals("120", ((TextView) driver.current().findViewById(R.id.totalcoins)).getText().toString());
        // Buttons and targets are paired by index: button i must open targets[i], and back must
        // return to Wallet each time. The final back leaves for Home.
        Class<?>[] targets = {WithdrawActivity.class, TransactionActivity.class, ReferralActivity.class, CoinsActivity.class};
        String[] buttons = {"withdrawnow", "transactionhistory", "referralhistory", "coinhistory"};
        for (int i = 0; i < buttons.length; i++) {
            driver.perform("click " + buttons[i]);
            assertEquals(targets[i], driver.current().getClass());
            driver.perform("back");
            assertEquals(WalletActivity.class, driver.current().getClass());
        }
        driver.perform("back");
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    @Test
    public void aWithdrawalLowersTheBalanceAndAppearsInTheTransactionHistory() throws Exception {
        openWallet(StandIns.BACKEND_DATA);
        driver.perform("click transactionhistory");
        // An empty history gives both a toast and the nodata view.
        assertEquals("No Transaction History", lastToast());
        assertTrue(driver.current().findViewById(R.id.nodata).isShown());

        // Checks run in order: coins first, then payment number, then balance. 500 > 120 is
        // refused, and the backend keeps 120.
        driver.perform("back; click withdrawnow; click withdraw");
        assertEquals("Please Enter Coins", lastToast());
        driver.perform("type amount=500; click withdraw");
        assertEquals("Please Enter Payment Number", lastToast());
        driver.perform("type number=paypal demo@example.com; click withdraw");
        assertEquals("Insufficient Coins In Your Wallet", lastToast());
        assertEquals(120, backend.user("1").get("coins").getAsInt());

        // 100 ≤ 120 succeeds: 120 − 100 = 20 in the backend and on screen. Wallet also shows 20
        // after back, and the history lists the request built from amount and number with status
        // Pending.
        driver.perform("type amount=100; click withdraw");
        assertEquals("Withdrawal Request Sent Successfully", lastToast());
        assertEquals(20, backend.user("1").get("coins").getAsInt());
        assertTrue(screenTexts().contains("20"));

        driver.perform("back");
        assertTrue(screenTexts().contains("20"));
        driver.perform("click transactionhistory");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Withdrawal Request For 100 Coins To paypal demo@example.com", "Pending")));
    }

    @Test
    public void anExpiredSessionIsRefusedByWithdrawAndTheTransactionHistory() throws Exception {
        openWallet(StandIns.BACKEND_DATA);
        // The session is expired only after the wallet opens, so the refusal comes from withdraw
        // and history, not from reaching the screen.
        expireSession();
        driver.perform("click withdrawnow; type amount=10; type number=paypal demo@example.com; click withdraw");
        assertEquals("Invalid Session Id", lastToast());
        assertEquals(120, backend.user("1").get("coins").getAsInt());
        driver.perform("back; click transactionhistory");
        assertEquals("Invalid Session Id", lastToast());
        // On refusal the history list is GONE, not just empty.
        assertEquals(View.GONE, driver.current().findViewById(R.id.list).getVisibility());
    }

    @Test
    public void withNoStoredSoundSettingAHistoryClosesSilently() throws Exception {
        openWallet(StandIns.BACKEND_DATA);
        // With the Sound key removed, opening and leaving a history must not crash and must return
        // to Wallet.
        context.getSharedPreferences("SpinSound", Context.MODE_PRIVATE).edit().remove("Sound").apply();
        driver.perform("click coinhistory; back");
        assertEquals(WalletActivity.class, driver.current().getClass());
    }

    @Test
    public void theCoinHistoryListsTheCreditsOrSaysThereAreNone() throws Exception {
        openWallet(StandIns.BACKEND_DATA);
        driver.perform("click coinhistory");
        assertEquals("No Coins History", lastToast());
        assertTrue(driver.current().findViewById(R.id.nodata).isShown());
        driver.perform("back; click referralhistory");
        // Referral history shows nodata too; no toast is checked for it.
        assertTrue(driver.current().findViewById(R.id.nodata).isShown());

        driver.start(new Intent(context, HomeActivity.class)).settle(10);
        driver.perform("click spin");
        context.getSharedPreferences("SpinCounter", Context.MODE_PRIVATE).edit().putInt("counter", 40).apply();
        // Each round plays and closes the dialog until the backend balance leaves 120 or 40 rounds
        // pass. A loss keeps the loop going.
        for (int spins = 0; spins < 40 && backend.user("1").get("coins").getAsInt() == 120; spins++) {
            driver.perform("click play; click ok");
        }
        // The amount won is read from history entry 0 as a string, so it can be matched against
        // the screen text.
        String won = backend.user("1").getAsJsonArray("coin_history").get(0).getAsJsonObject().get("coins").getAsString();
        driver.perform("back; click menu; click Wallet; click coinhistory");
        assertTrue(screenTexts().toString(), screenTexts().containsAll(List.of("Spin Wheel Coins", won)));
    }
}
