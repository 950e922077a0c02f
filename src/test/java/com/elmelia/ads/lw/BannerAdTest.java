package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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

import ads.banner.SdkManager;
import stubs.adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private Activity activity;
    private AdServer adServer;
    private final List<String> events = new ArrayList<>();
    private View loaded;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        LVDOBannerAd.clearPrefetchCache();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        adServer.stop();
        System.clearProperty("chocolate.config.url");
    }

    private void startAdServer(Path data) throws Exception {
        adServer = new AdServer(data).start(0);
        System.setProperty("chocolate.config.url", adServer.configUrl());
        SdkManager.getInstance().init(activity, "spinquiz-sdk-key", null, null);
    }

    private LVDOBannerAd load() throws Exception {
        LVDOBannerAd ad = new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, new LVDOBannerAdListener() {
            public void onBannerAdLoaded(View view) {
                events.add("loaded");
                loaded = view;
            }

            public void onBannerAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
                events.add("failed " + errorCode);
            }

            public void onBannerAdClicked(View view) {
                events.add("clicked");
            }

            public void onBannerAdClosed(View view) {
                events.add("closed");
            }
        });
        int before = events.size();
        ad.loadAd(new LVDOAdRequest(activity));
        SdkTestSupport.waitFor(() -> events.size() > before);
        return ad;
    }

    /** The view in the ad that a tap reaches. */
    private static View tappable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theGoogleBannerShowsInTheCallersLayoutAndItsViewIsTrackedAsAnImpression() throws Exception {
        startAdServer(Paths.get("stubs/adserver/auction.json"));
        LVDOBannerAd ad = load();
        assertEquals(List.of("loaded"), events);
        assertEquals("google", ad.getWinningPartnerName());
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        slot.addView(loaded);
        tappable(loaded).performClick();
        SdkTestSupport.waitFor(() -> events.contains("clicked"));
        SdkTestSupport.waitFor(() -> adServer.tracked().stream().anyMatch(t -> t.startsWith("/imp") && t.contains("m=vi")));
        ad.onPause();
        ad.onResume();
        ad.destroyView();
    }

    @Test
    public void aConfigWithNoInViewPartnerReportsFailed() throws Exception {
        Path data = Files.createTempFile("auction", ".json");
        Files.writeString(data, Files.readString(Paths.get("stubs/adserver/auction.json")).replace(", \"inview\"", ""));
        startAdServer(data);
        load();
        assertEquals(List.of("failed NO_FILL"), events);
    }
}
