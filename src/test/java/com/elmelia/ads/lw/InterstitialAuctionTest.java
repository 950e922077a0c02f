/*
 * Exercises the interstitial auction from start to finish against a local ad server fed from
 * AUCTION_DATA. Each server-backed test initialises the SDK with an app key and loads through
 * LVDOInterstitialAd. It then waits until the recording listener has added a callback name to the
 * shared events list, and asserts on that list in order. Some tests also read the paths the ad
 * server tracked. The sorting test runs Mediator.partnerComparator directly on partners built in
 * memory, without any load.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAuctionTest extends SdkTestCase {

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any load, because initAndLoad contacts it; tests that
        // need other data or no server stop it themselves.
        startAdServer(AUCTION_DATA);
    }

    private LVDOInterstitialAd initAndLoad(String appKey) throws Exception {
        SdkTestSupport.init(activity, appKey);
        LVDOInterstitialAd ad = new LVDOInterstitialAd(activity, new RecordingInterstitialListener(events));
        ad.loadAd(new LVDOAdRequest(activity));
        // Only the first callback is awaited, whether it is a success or a failure, so tests that
        // expect more events wait for a larger count.
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        return ad;
    }

    @Test
    public void theGoogleWinnerIsShownClickedAndDismissedInOrderAndEachStepIsTracked() throws Exception {
        LVDOInterstitialAd ad = initAndLoad("spinquiz-sdk-key");
        assertEquals(List.of("loaded"), events);

        ad.show();
        // A second event means "shown" has followed "loaded", so the dialog exists before it is
        // looked up.
        SdkTestSupport.waitFor(() -> events.size() >= 2);
        Dialog placeholder = ShadowDialog.getLatestDialog();
        assertTrue(placeholder.isShowing());
        View content = placeholder.getWindow().getDecorView();
        // The TextView tap is the ad click and the Button closes the dialog; clicking first is
        // what puts "clicked" before "dismissed".
        SdkTestSupport.find(content, TextView.class).performClick();
        SdkTestSupport.find(content, Button.class).performClick();
        SdkTestSupport.waitFor(() -> events.size() >= 4);
        assertEquals(List.of("loaded", "shown", "clicked", "dismissed"), events);

        // Tracking hits can still be arriving after the callbacks, so this waits for two /imp
        // paths before the checks below read the tracked list.
        SdkTestSupport.waitFor(() -> adServer.tracked().stream().filter(t -> t.startsWith("/imp")).count() >= 2);
        List<String> tracked = adServer.tracked();
        // Passing tracked.toString() as the message prints every tracked path when a check fails.
        assertTrue(tracked.toString(), tracked.stream().anyMatch(t -> t.startsWith("/trk") && t.contains("t=interstitial") && t.contains("p=google-1") && t.contains("m=won")));
        assertTrue(tracked.toString(), tracked.stream().anyMatch(t -> t.startsWith("/imp") && t.contains("m=vi")));
        assertTrue(tracked.toString(), tracked.stream().anyMatch(t -> t.startsWith("/imp") && t.contains("m=ci")));
    }

    @Test
    public void aPartnerWithNoAdapterListedTwiceIsSkippedAndTheOthersBid() throws Exception {
        // The trailing comma and space let this object be spliced in ahead of the first existing
        // partner entry.
        String unknown = "{\"partnerName\": \"nosuch\", \"adTypes\": [\"interstitial\"], \"partnerId\": \"nosuch-1\", "
                + "\"adUnitId\": \"nosuch-unit\", \"priority\": 1, \"adNetworkId\": 99, \"yield\": \"9.00\"}, ";
        Path data = Files.createTempFile("auction", ".json");
        // replaceFirst takes a regular expression, hence the escaped bracket; the entry is
        // inserted twice so a duplicated unknown partner is covered too.
        Files.writeString(data, Files.readString(AUCTION_DATA).replaceFirst("\"partners\": \\[", "\"partners\": [" + unknown + unknown));
        // The server is restarted on the edited temp file so the auction serves the longer partner
        // list.
        adServer.stop();
        startAdServer(data);
        initAndLoad("spinquiz-sdk-key");
        // A lone "loaded" with no failure entry shows the unknown entries were passed over and a
        // known partner still won.
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void partnersWithAndWithoutAnOrderSortTheSameFromAnyStart() {
        Partner first = partner(1, "1.00");
        Partner second = partner(2, "10.00");
        Partner unordered = partner(0, "5.00");
        // All six orders of the three partners, so the sorted result cannot depend on the starting
        // order.
        for (List<Partner> start : List.of(List.of(first, second, unordered), List.of(first, unordered, second),
                List.of(second, first, unordered), List.of(second, unordered, first),
                List.of(unordered, first, second), List.of(unordered, second, first))) {
            List<Partner> sorted = new ArrayList<>(start);
            sorted.sort(Mediator.partnerComparator);
            // Order 1 comes before order 2, and the partner with order 0 sorts last even though
            // its yield of 5.00 lies between theirs.
            assertEquals(List.of(first, second, unordered), sorted);
        }
    }

    private static Partner partner(int order, String yield) {
        Partner partner = new Partner();
        partner.setOrder(order);
        partner.setYield(yield);
        return partner;
    }

    @Test
    public void anAuctionWithoutPartnersReportsNoFill() throws Exception {
        // This app key has no partners in the auction data, so the load ends with NO_FILL instead
        // of a winner.
        initAndLoad("unknown-app-key");
        assertEquals(List.of("failed NO_FILL"), events);
    }

    @Test
    public void anUnreachableAdServerReportsANetworkError() throws Exception {
        adServer.stop();
        initAndLoad("spinquiz-sdk-key");
        assertEquals(List.of("failed NETWORK_ERROR"), events);
    }

    @Test
    public void showAfterDestroyViewReportsNoFill() throws Exception {
        LVDOInterstitialAd ad = initAndLoad("spinquiz-sdk-key");
        // Pause and resume run before destroyView, so the test also shows that they leave the
        // loaded ad alone without adding an event.
        ad.onPause();
        ad.onResume();
        ad.destroyView();
        ad.show();
        // After destroyView, show adds a NO_FILL failure instead of a "shown" event.
        assertEquals(List.of("loaded", "failed NO_FILL"), events);
    }

    @Test
    public void autoCloseSetThroughChocolateReachesTheAuctionsMediators() throws Exception {
        // This is set before initAndLoad so the mediators built for this auction pick it up.
        Chocolate.setAutoClose(true);
        LVDOInterstitialAd ad = initAndLoad("spinquiz-sdk-key");
        assertTrue(ad.mediationManager.winner.isAutoClose());
    }
}
