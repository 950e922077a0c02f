/*
 * Loads medium-rectangle banners through LVDOBannerAd against the ad server that the inherited
 * test case starts. The recorder adds event names to events and views to views. load waits until
 * the event count grows, so each test can assert on the list right after it.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends SdkTestCase {

    private final List<View> views = new ArrayList<>();

    private LVDOBannerAd load() throws Exception {
        LVDOBannerAd ad = new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, Recorders.banner(events, views));
        // The count is taken before loadAd, so the wait ends on this load's own first event and
        // not on entries left by earlier loads.
        int before = events.size();
        ad.loadAd(new LVDOAdRequest(activity));
        SdkTestSupport.waitFor(() -> events.size() > before);
        return ad;
    }

    @Test
    public void theGoogleBannerShowsInTheCallersLayoutAndItsViewIsTrackedAsAnImpression() throws Exception {
        startAdServer(AUCTION_DATA, "spinquiz-sdk-key");
        LVDOBannerAd ad = load();
        assertEquals(List.of("loaded"), events);
        assertEquals("google", ad.getWinningPartnerName());
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        slot.addView(views.get(0));
        SdkTestSupport.tappable(views.get(0)).performClick();
        SdkTestSupport.waitFor(() -> events.contains("clicked"));
        SdkTestSupport.waitFor(() -> adServer.tracked().stream().anyMatch(t -> t.startsWith("/imp") && t.contains("m=vi")));
        ad.onPause();
        ad.onResume();
        ad.destroyView();
    }

    @Test
    public void aConfigWithNoInViewPartnerReportsFailed() throws Exception {
        Path data = Files.createTempFile("auction", ".json");
        // Every quoted "inview" in a temporary copy of the auction data becomes "none", and the
        // load must then fail with NO_FILL.
        Files.writeString(data, Files.readString(AUCTION_DATA).replace("\"inview\"", "\"none\""));
        startAdServer(data, "spinquiz-sdk-key");
        load();
        assertEquals(List.of("failed NO_FILL"), events);
    }

    @Test
    public void atMostThreeInViewRequestsRunAtOnce() throws Exception {
        startAdServer(AUCTION_DATA, "spinquiz-sdk-key");
        // The four loads start without waiting. The fourth is refused at once, before any of the
        // first three has answered, so its failure is the only event when the next line checks.
        for (int i = 0; i < 4; i++) {
            new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, Recorders.banner(events, views)).loadAd(new LVDOAdRequest(activity));
        }
        assertEquals(List.of("failed TOO_MANY_MEDIATION_REQUESTS"), events);
        SdkTestSupport.waitFor(() -> events.size() == 4);
        // Once the three running loads answer, all three have loaded and the list holds four
        // entries.
        assertEquals(3, events.stream().filter("loaded"::equals).count());
        // A fifth load succeeds after they have finished, so the cap counts requests still running
        // and not every request ever made.
        load();
        assertEquals("loaded", events.get(4));
    }
}
