/*
 * These tests cover the spin wheel for demo user "1", who is marked signed in through the "Spin"
 * preferences before launch. Each test then opens SpinActivity from Home. Spins left live in the
 * "SpinCounter" preferences under "counter". Tests set that value, play with spin(), and compare
 * the on-screen counter and coin total with the backend's stored coins and history. spin() clicks
 * play, reads the result dialog and closes it, so the next spin starts from the wheel.
 */
package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.valrovex.spinwheel.playquiz.activities.HomeActivity;
import com.valrovex.spinwheel.playquiz.activities.SpinActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SpinTest {

    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
    private Backend backend;

    @Before
    public void openSpin() throws Exception {
        backend = standIns.startBackend(StandIns.BACKEND_DATA);
        // The user id must be stored before launch, so the app opens on Home for user "1" with no
        // sign-in steps.
        context.getSharedPreferences("Spin", Context.MODE_PRIVATE).edit().putString("user_id", "1").apply();
        driver.launch().settle(30);
        driver.click("spin").settle(10);
        assertEquals(SpinActivity.class, driver.current().getClass());
    }

    private SharedPreferences counter() {
        return context.getSharedPreferences("SpinCounter", Context.MODE_PRIVATE);
    }

    private String shown(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    /** Plays one spin and returns the result dialog's text ("" if none), having closed it. */
    private String spin() throws Exception {
        driver.click("play").pass(20, 1);
        String result = driver.dialogText();
        // An empty result means no dialog appeared, so there is nothing to close with ok.
        if (!result.isEmpty()) {
            driver.click("ok");
        }
        return result;
    }

    @Test
    public void spinsWinCoinsThatTheServerKeepsAndEachSpinUsesOne() throws Exception {
        // With no stored counter the screen shows 1 spin. The counter is then raised to 40 for the
        // loop.
        assertEquals("1", shown(R.id.counter));
        counter().edit().putInt("counter", 40).apply();
        int coins = 120;
        boolean won = false;
        boolean lost = false;
        // The loop ends after 40 spins or as soon as both a win and a loss have been seen. After
        // spin 3 the counter must read 37.
        for (int spins = 1; spins <= 40 && !(won && lost); spins++) {
            String result = spin();
            assertEquals(String.valueOf(40 - spins), shown(R.id.counter));
            if (result.contains("Bad Luck! No Coins")) {
                lost = true;
            } else {
                // The regex keeps only the number, so "Congratulations! 20 Coins Added to Your
                // Wallet" gives 20, and the total goes 120 + 20 = 140, which must match the
                // screen.
                int win = Integer.parseInt(result.replaceAll(".*Congratulations! (\\d+) Coins Added to Your Wallet.*", "$1"));
                assertTrue(result, win == 10 || win == 20 || win == 30);
                coins += win;
                won = true;
            }
            assertEquals(String.valueOf(coins), shown(R.id.totalcoin));
        }
        assertTrue(won && lost);
        // The backend's coins must equal the total tracked here, and the history entry at index 0
        // must be a spin credit.
        assertEquals(coins, backend.user("1").get("coins").getAsInt());
        JsonArray history = backend.user("1").getAsJsonArray("coin_history");
        assertEquals("Spin Wheel Coins", history.get(0).getAsJsonObject().get("message").getAsString());

        // Going back to Home must show the same total, so Home refreshes from the balance the
        // spins produced.
        driver.current().onBackPressed();
        driver.settle(10);
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertEquals(String.valueOf(coins), shown(R.id.totalcoin));
    }

    @Test
    public void aSpinCanStopOnEachOfTheEightSlots() {
        SpinActivity spin = (SpinActivity) driver.current();
        Set<Integer> targets = new TreeSet<>();
        // The index is drawn 400 times straight from the activity. All of 1 to 8, and nothing
        // else, must appear; a 0 or 9 would make the sets differ.
        for (int i = 0; i < 400; i++) {
            targets.add(spin.pickRandomIndex());
        }
        assertEquals(Set.of(1, 2, 3, 4, 5, 6, 7, 8), targets);
    }

    @Test
    public void anExpiredSessionIsShownAndTheScreenRestartsWithoutCoins() throws Exception {
        // With the "expired" session key the backend refuses the spin. The loop stops once a new
        // screen opens, which is the restart, and the coins stay at 120.
        context.getSharedPreferences("Spin", Context.MODE_PRIVATE).edit().putString("SessionKey", "expired").apply();
        counter().edit().putInt("counter", 40).apply();
        int screens = driver.screens.size();
        for (int spins = 0; spins < 40 && driver.screens.size() == screens; spins++) {
            spin();
        }
        assertEquals("Invalid Session Id", driver.toasts.get(driver.toasts.size() - 1));
        assertEquals(SpinActivity.class, driver.current().getClass());
        assertEquals(120, backend.user("1").get("coins").getAsInt());
    }

    @Test
    public void withNoSpinsLeftARewardedVideoWatchedToTheEndGivesOneMore() throws Exception {
        // With 0 spins, play offers a video. Closing the rewarded ad must store exactly 1 spin and
        // open a new SpinActivity that shows it.
        counter().edit().putInt("counter", 0).apply();
        driver.click("play");
        assertTrue(driver.dialogText().contains("Watch Video"));
        driver.click("earnspin").pass(5, 1);
        assertTrue(driver.dialogText(), driver.dialogText().contains("AdMob rewarded"));
        int screens = driver.screens.size();
        driver.click("Close").settle(10);
        assertEquals(1, counter().getInt("counter", 0));
        assertTrue(driver.screens.size() > screens);
        assertEquals(SpinActivity.class, driver.current().getClass());
        assertEquals("1", shown(R.id.counter));
    }
}
