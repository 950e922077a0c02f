/*
 * Loads and shows a preroll for each partner that has one, through PreRollVideoAd set as the
 * activity's content, as a caller would. play waits for "loaded" and then for "shown" after
 * showAd, and playToEnd moves the main looper's clock forward until "completed" can arrive. The
 * media length fixed in setUp is what lets playback end within that time. The Google case ends by
 * tapping Skip instead of waiting.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

/** Preroll video ads through the partners that have one, as a caller of the SDK runs them. */
@RunWith(RobolectricTestRunner.class)
public class PrerollAdTest extends SdkTestCase {

    @Before
    public void setUp() throws Exception {
        // Robolectric's media player plays what it is told the length of: the ad sound is 3 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The media info provider is set before the server starts and before any ad is created.
        startAdServer(AUCTION_DATA);
    }

    /** Loads a preroll through the partner the app key names and shows it in the caller's layout. */
    private PreRollVideoAd play(String appKey) throws Exception {
        SdkTestSupport.init(activity, appKey);
        PreRollVideoAd preroll = new PreRollVideoAd(activity);
        // The preroll is attached as content so that, once shown, the ad view is added inside it,
        // which the child-count check below relies on.
        activity.setContentView(preroll);
        preroll.loadAd(new LVDOAdRequest(activity), LVDOAdSize.PREROLL_320_480, Recorders.preroll(events));
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        // isReady is checked only after "loaded" has arrived.
        assertTrue(preroll.isReady());
        preroll.showAd();
        SdkTestSupport.waitFor(() -> events.size() >= 2);
        // A child count above zero shows the ad's view was placed in the caller's layout.
        assertTrue(preroll.getChildCount() > 0);
        return preroll;
    }

    /** Lets the shown preroll play until it has had time to end. */
    private void playToEnd() throws InterruptedException {
        // Twenty seconds of main-looper time runs well past the 3-second media length set in
        // setUp, so playback can reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        SdkTestSupport.waitFor(() -> events.size() >= 3);
    }

    @Test
    public void theAmazonPrerollLoadsShowsAndPlaysToItsEnd() throws Exception {
        PreRollVideoAd preroll = play("amazon-sdk-key");
        playToEnd();
        assertEquals(List.of("loaded", "shown", "completed"), events);
        assertEquals("amazon", preroll.getWinningPartnerName());
    }

    @Test
    public void theVunglePrerollLoadsShowsAndPlaysToItsEnd() throws Exception {
        play("vungle-sdk-key");
        playToEnd();
        assertEquals(List.of("loaded", "shown", "completed"), events);
    }

    @Test
    public void theCriteoPrerollLoadsShowsAndPlaysToItsEnd() throws Exception {
        PreRollVideoAd preroll = play("criteo-sdk-key");
        // Playback is already running right after show, read through the mediator's player.
        assertTrue(((CriteoMediator) preroll.getWinningMediator()).prerollAd.player.isPlaying());
        playToEnd();
        assertEquals(List.of("loaded", "shown", "completed"), events);
    }

    @Test
    public void theGooglePrerollLoadsShowsAndEndsWhenSkipped() throws Exception {
        PreRollVideoAd preroll = play("spinquiz-sdk-key");
        // This preroll is ended with its Skip button, and the skip still counts as "completed".
        skipButton(preroll).performClick();
        SdkTestSupport.waitFor(() -> events.size() >= 3);
        assertEquals(List.of("loaded", "shown", "completed"), events);
    }

    private static View skipButton(View view) {
        // contentEquals compares the button's CharSequence text with "Skip" without turning it
        // into a String.
        if (view instanceof android.widget.Button && "Skip".contentEquals(((android.widget.Button) view).getText())) {
            return view;
        }
        // The ViewGroup test in the loop condition means a leaf view skips the loop; the search is
        // depth-first and returns the first match in child order.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = skipButton(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
