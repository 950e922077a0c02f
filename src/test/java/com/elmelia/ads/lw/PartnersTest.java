/*
 * Exercises one partner at a time by starting the ad server with an app key that names only that
 * partner. runAllAdTypes then drives an interstitial, a rewarded ad and a banner through the
 * public ad classes in turn. It clears the shared events list between ad types and compares each
 * list with the expected sequence. runNoFill rewrites the auction data so the partner's placement
 * gets no ad, then expects NO_FILL. The partners whose ads report no clicks get shorter expected
 * lists, and partners without in-view ads pass null to skip that part.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Each partner named alone in the ad server's config (its own app key in auction.json): an
 * interstitial, a rewarded ad and an in-view ad go through the SDK to the caller's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest extends SdkTestCase {

    private void waitForEvents(int count) throws InterruptedException {
        // Passing the expected list's size lets one helper wait for any of the sequences below.
        SdkTestSupport.waitFor(() -> events.size() >= count);
    }

    /** Taps the full-screen placeholder's ad (when click is set), then closes it. */
    private void tapAndClose(boolean click) {
        // The latest dialog is the full-screen placeholder that show() opened just before.
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (click) {
            // The TextView is the tappable ad body; rewarded runs pass false, which is why
            // REWARDED has no "clicked".
            SdkTestSupport.find(content, TextView.class).performClick();
        }
        // The Button closes the dialog, which brings the "dismissed" callback.
        SdkTestSupport.find(content, Button.class).performClick();
    }

    /**
     * The expected sequences for a partner that reports every callback; partners without click
     * reporting pass shorter lists instead.
     */
    private static final List<String> INTERSTITIAL = List.of("loaded", "shown", "clicked", "dismissed");
    private static final List<String> REWARDED = List.of("loaded", "shown", "completed", "dismissed");
    private static final List<String> IN_VIEW = List.of("loaded", "clicked");

    /**
     * Runs an interstitial, a rewarded ad and an in-view ad through the partner that appKey names,
     * tapping each ad, and checks what reaches the caller (a partner that reports no click has none;
     * the events of an ad type the partner lacks are null).
     */
    private void runAllAdTypes(String appKey, String partnerName, List<String> interstitialEvents,
                               List<String> rewardedEvents, List<String> inViewEvents) throws Exception {
        // The loads below have no init call of their own; they go straight to the server started
        // here with this app key.
        startAdServer(AUCTION_DATA, appKey);

        if (interstitialEvents != null) {
            LVDOInterstitialAd interstitial = new LVDOInterstitialAd(activity, new RecordingInterstitialListener(events));
            interstitial.loadAd(new LVDOAdRequest(activity));
            // One event is "loaded"; the second, awaited after show, is "shown".
            waitForEvents(1);
            interstitial.show();
            waitForEvents(2);
            tapAndClose(true);
            waitForEvents(interstitialEvents.size());
            // The partner name prefix in the message tells which partner and ad type failed.
            assertEquals(partnerName + " interstitial", interstitialEvents, events);
        }
        if (rewardedEvents != null) {
            // The list is shared across ad types, so each later section starts from empty.
            events.clear();
            LVDORewardedAd rewarded = new LVDORewardedAd(activity, Recorders.rewarded(events));
            rewarded.loadAd(new LVDOAdRequest(activity));
            waitForEvents(1);
            // With only one partner in the config, the winner must carry that partner's name.
            assertEquals(partnerName, rewarded.getWinningPartnerName());
            rewarded.showRewardAd("", "user-7", "coin", "1");
            waitForEvents(2);
            tapAndClose(false);
            waitForEvents(rewardedEvents.size());
            assertEquals(partnerName + " rewarded", rewardedEvents, events);
        }
        if (inViewEvents == null) {
            return;
        }
        events.clear();
        List<View> views = new ArrayList<>();
        LVDOBannerAd banner = new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, Recorders.banner(events, views));
        banner.loadAd(new LVDOAdRequest(activity));
        waitForEvents(1);
        // The loaded banner is attached to the activity's layout before it is tapped.
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        slot.addView(views.get(0));
        // A null result means the view offers nothing to tap, and then the expected list ends at
        // "loaded".
        View tappable = SdkTestSupport.tappable(views.get(0));
        if (tappable != null) {
            tappable.performClick();
        }
        waitForEvents(inViewEvents.size());
        assertEquals(partnerName + " in-view", inViewEvents, events);
    }

    /** A partner whose placement answers no fill makes the request report NO_FILL. */
    private void runNoFill(String appKey, String placement) throws Exception {
        Path data = Files.createTempFile("auction", ".json");
        // replace changes every occurrence of the placement id, so each mention of it gains the
        // "-no-fill" suffix and that partner answers with no ad.
        Files.writeString(data, Files.readString(AUCTION_DATA).replace(placement, placement + "-no-fill"));
        startAdServer(data, appKey);
        // Only an interstitial load is tried, and the one awaited callback must be the NO_FILL
        // failure.
        new LVDOInterstitialAd(activity, new RecordingInterstitialListener(events)).loadAd(new LVDOAdRequest(activity));
        waitForEvents(1);
        assertEquals(List.of("failed NO_FILL"), events);
    }

    @Test
    public void facebookFillsEachAdType() throws Exception {
        runAllAdTypes("facebook-sdk-key", "facebook", INTERSTITIAL, REWARDED, IN_VIEW);
    }

    @Test
    public void facebookWithoutAnAdReportsNoFill() throws Exception {
        runNoFill("facebook-sdk-key", "fb-placement-1");
    }

    @Test
    public void amazonFillsEachAdTypeAndReportsNoClicks() throws Exception {
        // This partner reports no clicks, so both the interstitial list and the in-view list lack
        // "clicked".
        runAllAdTypes("amazon-sdk-key", "amazon", List.of("loaded", "shown", "dismissed"), REWARDED, List.of("loaded"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void anAmazonBannerTakesItsFullSizeOnADenseScreen() throws Exception {
        startAdServer(AUCTION_DATA, "amazon-sdk-key");
        List<View> views = new ArrayList<>();
        new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, Recorders.banner(events, views)).loadAd(new LVDOAdRequest(activity));
        waitForEvents(1);
        ViewGroup.LayoutParams size = SdkTestSupport.find(views.get(0), AdLayout.class).getLayoutParams();
        assertEquals(List.of(600, 500), List.of(size.width, size.height));
    }

    @Test
    public void amazonWithoutAnAdReportsNoFill() throws Exception {
        runNoFill("amazon-sdk-key", "amazon-app-key-1");
    }

    @Test
    public void criteoFillsEachAdType() throws Exception {
        runAllAdTypes("criteo-sdk-key", "criteo", INTERSTITIAL, REWARDED, IN_VIEW);
    }

    @Test
    public void criteoWithoutABidReportsNoFill() throws Exception {
        runNoFill("criteo-sdk-key", "criteo-zone-1");
    }

    @Test
    public void adColonyFillsInterstitialsAndRewardedAds() throws Exception {
        runAllAdTypes("adcolony-sdk-key", "adcolony", INTERSTITIAL, REWARDED, null);
    }

    @Test
    public void adColonyWithoutAnAdReportsNoFill() throws Exception {
        runNoFill("adcolony-sdk-key", "adcolony-zone-1");
    }

    @Test
    public void appLovinFillsEachAdType() throws Exception {
        runAllAdTypes("applovin-sdk-key", "applovin", INTERSTITIAL, REWARDED, IN_VIEW);
    }

    @Test
    public void appLovinWithoutAnAdReportsNoFill() throws Exception {
        runNoFill("applovin-sdk-key", "applovin-sdk-key-1");
    }

    @Test
    public void vungleFillsEachAdType() throws Exception {
        runAllAdTypes("vungle-sdk-key", "vungle", INTERSTITIAL, REWARDED, IN_VIEW);
    }

    @Test
    public void vungleWithoutAnAdReportsNoFill() throws Exception {
        runNoFill("vungle-sdk-key", "vungle-placement-1");
    }

    @Test
    public void unityAdsFillsInterstitialsAndRewardedAdsAndReportsNoClicks() throws Exception {
        runAllAdTypes("unity-sdk-key", "unity", List.of("loaded", "shown", "dismissed"), REWARDED, null);
    }

    @Test
    public void unityAdsWithoutAnAdReportsNoFill() throws Exception {
        runNoFill("unity-sdk-key", "unity-placement-1");
    }

    @Test
    public void tapjoyPrefetchesBothPlacementsAtInitAndFillsFromThem() throws Exception {
        startAdServer(AUCTION_DATA, "tapjoy-sdk-key");
        // The server start alone should make the placements load their content, so the test polls
        // the static placements before any ad is requested.
        SdkTestSupport.waitFor(() -> TapjoyMediator.interstitialPlacement != null && TapjoyMediator.interstitialPlacement.isContentReady());
        assertEquals("tapjoy-interstitial-1", TapjoyMediator.interstitialPlacement.getName());
        assertEquals(true, TapjoyMediator.rewardedPlacement.isContentReady());
        // runAllAdTypes starts its own server, so the one started here is stopped first.
        adServer.stop();
        runAllAdTypes("tapjoy-sdk-key", "tapjoy", List.of("loaded", "shown", "dismissed"), REWARDED, null);
    }

    @Test
    public void tapjoyFillsACallerThatHasOnlyTheApplicationContext() throws Exception {
        startAdServer(AUCTION_DATA, "tapjoy-sdk-key");
        SdkTestSupport.waitFor(com.tapjoy.Tapjoy::isConnected);
        Context application = activity.getApplicationContext();
        // Both loads get only the application context, never the activity.
        new LVDOInterstitialAd(application, new RecordingInterstitialListener(events)).loadAd(new LVDOAdRequest(application));
        waitForEvents(1);
        new LVDORewardedAd(application, Recorders.rewarded(events)).loadAd(new LVDOAdRequest(application));
        // The rewarded "loaded" is the second event, since the interstitial's came first.
        waitForEvents(2);
        assertEquals(List.of("loaded", "loaded"), events);
    }

    @Test
    public void tapjoyWithoutAnAdReportsNoFill() throws Exception {
        runNoFill("tapjoy-sdk-key", "tapjoy-interstitial-1");
    }

    @Test
    public void yahooFillsInViewAdsWithItsNativeView() throws Exception {
        runAllAdTypes("yahoo-sdk-key", "yahoo", null, null, IN_VIEW);
    }

    @Test
    public void yahooWithoutAnAdReportsNoFill() throws Exception {
        Path data = Files.createTempFile("auction", ".json");
        // This partner is only run with in-view ads, so its no-fill case uses a banner load
        // instead of runNoFill's interstitial.
        Files.writeString(data, Files.readString(AUCTION_DATA).replace("yahoo-space-1", "yahoo-space-1-no-fill"));
        startAdServer(data, "yahoo-sdk-key");
        List<View> views = new ArrayList<>();
        new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, Recorders.banner(events, views)).loadAd(new LVDOAdRequest(activity));
        waitForEvents(1);
        assertEquals(List.of("failed NO_FILL"), events);
    }
}
