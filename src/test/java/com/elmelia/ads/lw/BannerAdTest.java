package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private Activity activity;
    private AdServer adServer;
    private final List<String> events = new ArrayList<>();
    private final List<View> views = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopAdServer(adServer);
    }

    private void startAdServer(Path data) throws Exception {
        adServer = SdkTestSupport.startAdServer(data);
        SdkTestSupport.init(activity, "spinquiz-sdk-key");
    }

    private LVDOBannerAd load() throws Exception {
        LVDOBannerAd ad = new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, Recorders.banner(events, views));
        int before = events.size();
        ad.loadAd(new LVDOAdRequest(activity));
        SdkTestSupport.waitFor(() -> events.size() > before);
        return ad;
    }

    @Test
    public void theGoogleBannerShowsInTheCallersLayoutAndItsViewIsTrackedAsAnImpression() throws Exception {
        startAdServer(Paths.get("stubs/adserver/auction.json"));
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
        Files.writeString(data, Files.readString(Paths.get("stubs/adserver/auction.json")).replace("\"inview\"", "\"none\""));
        startAdServer(data);
        load();
        assertEquals(List.of("failed NO_FILL"), events);
    }

    @Test
    public void atMostThreeInViewRequestsRunAtOnce() throws Exception {
        startAdServer(Paths.get("stubs/adserver/auction.json"));
        for (int i = 0; i < 4; i++) {
            new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, Recorders.banner(events, views)).loadAd(new LVDOAdRequest(activity));
        }
        assertEquals(List.of("failed TOO_MANY_MEDIATION_REQUESTS"), events);
        SdkTestSupport.waitFor(() -> events.size() == 4);
        assertEquals(3, events.stream().filter("loaded"::equals).count());
        load();
        assertEquals("loaded", events.get(4));
    }
}
