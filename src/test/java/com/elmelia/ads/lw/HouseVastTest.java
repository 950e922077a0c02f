/*
 * Drives the house VAST ads from end to end. Interstitial, rewarded, in-view banner and preroll
 * ads load from the ad server started before each test, play in ChocolateAdActivity or in the
 * caller's layout, and report tracking calls back to that server. Listeners record into the
 * inherited events list, SdkTestSupport.playVideo advances playback, and the tests read the
 * server's tracked paths to check what was sent. The last two tests call VastFetcher and
 * VASTXmlParser directly to check wrapper chains and parsing.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.iab.omid.library.chocolateplatform.adsession.AdSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import ads.banner.EndCardView;
import ads.banner.VastBannerView;
import ads.banner.VastFetcher;

/**
 * The house VAST partner (CHOCOLATE): its documents come over HTTPS from the ad-server stand-in
 * (app key chocolate-sdk-key) and play in the SDK's own player, which the device here plays.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseVastTest extends SdkTestCase {

    @Before
    public void setUp() throws Exception {
        startAdServer(AUCTION_DATA);
    }

    /** Loads and shows an interstitial, and opens the ad activity it starts. */
    private ChocolateAdActivity showInterstitial() throws Exception {
        LVDOInterstitialAd ad = new LVDOInterstitialAd(activity, new RecordingInterstitialListener(events));
        ad.loadAd(new LVDOAdRequest(activity));
        // Loading must have given exactly one event, loaded, before show is called.
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        ad.show();
        return openAdActivity();
    }

    private ChocolateAdActivity openAdActivity() {
        // Robolectric records a started activity's intent without launching it, so the ad activity
        // is built from that intent by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChocolateAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChocolateAdActivity.class, intent).setup().get();
    }

    private void waitUntilReceived(String... paths) throws InterruptedException {
        // Query strings are cut off first, so a tracked path matches whatever parameters it
        // carried; containsAll ignores order and any extra paths.
        SdkTestSupport.waitFor(() -> adServer.tracked().stream().map(t -> t.split("\\?")[0]).toList().containsAll(List.of(paths)));
    }

    /** The document's price is the partner's yield in the auction: the ad of that type is won at it. */
    private void waitUntilWonAtTheDocumentsPrice(String adType) throws InterruptedException {
        // The ad type, partner, state and mark must appear as one contiguous run of parameters,
        // and the yield 2.5 followed by pri=1 as another.
        SdkTestSupport.waitFor(() -> adServer.tracked().stream().anyMatch(t -> t.startsWith("/trk")
                && t.contains("t=" + adType + "&p=chocolate-1&s=win&m=won") && t.contains("&y=2.5&pri=1")));
    }

    @Test
    public void aVastInterstitialPlaysToItsEndInTheAdActivityAndItsEventsReachTheServer() throws Exception {
        SdkTestSupport.init(activity, "chocolate-sdk-key");
        ChocolateAdActivity adActivity = showInterstitial();
        waitUntilWonAtTheDocumentsPrice("interstitial");
        // The OM session is taken before playback, so its recorded events can still be checked
        // after the activity has finished.
        AdSession omSession = adActivity.vastPlayer.adSession;
        VideoView video = SdkTestSupport.find(adActivity.getWindow().getDecorView(), VideoView.class);

        SdkTestSupport.playVideo(video, 8000, 8000);
        // The wait ends on dismissed, and the assertions below then check the full list and that
        // the activity is finishing.
        SdkTestSupport.waitFor(() -> events.contains("dismissed"));

        assertEquals(List.of("loaded", "shown", "dismissed"), events);
        assertTrue(adActivity.isFinishing());
        waitUntilReceived("/vast/media.mp4", "/vast/imp", "/vast/ev/start", "/vast/ev/firstQuartile",
                "/vast/ev/midpoint", "/vast/ev/thirdQuartile", "/vast/ev/complete");
        // The OM session must hold each event once, in playback order, with finish after complete.
        assertEquals(List.of("start", "loaded", "start 8.0", "impression", "firstQuartile", "midpoint", "thirdQuartile", "complete", "finish"),
                omSession.events);
    }

    @Test
    public void skipAppearsAfterTheSkipOffsetMuteTogglesAndATapOpensTheClickThrough() throws Exception {
        SdkTestSupport.init(activity, "chocolate-sdk-key");
        ChocolateAdActivity adActivity = showInterstitial();
        View root = adActivity.getWindow().getDecorView();
        VideoView video = SdkTestSupport.find(root, VideoView.class);

        // At this call the skip label still counts down; after the later call with 6000 it reads
        // Skip.
        SdkTestSupport.playVideo(video, 8000, 3000);
        TextView skip = adActivity.vastPlayer.skipButton;
        assertTrue(skip.getText().toString().startsWith("Skip in "));
        // The ImageView that find returns is clicked, and the mute icon must then be the
        // volume-off drawable.
        SdkTestSupport.find(root, ImageView.class).performClick();
        assertEquals(R.drawable.choc_volume_off_large_white_18dp, adActivity.vastPlayer.muteIconRes);

        // A tap on the video starts an activity with the landing URL in extra_url and records
        // clicked.
        video.performClick();
        Intent browser = shadowOf(adActivity).getNextStartedActivity();
        assertEquals(adServer.httpsBase() + "/vast/landing", browser.getStringExtra("extra_url"));
        SdkTestSupport.playVideo(video, 8000, 6000);
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        SdkTestSupport.waitFor(() -> events.contains("dismissed"));

        // clicked falls between shown and dismissed, and the skip ends the ad with dismissed.
        assertEquals(List.of("loaded", "shown", "clicked", "dismissed"), events);
        waitUntilReceived("/vast/click", "/vast/ev/skip", "/vast/ev/close");
    }

    @Test
    public void withTestAdsTheBundledDocumentsPlayARewardedVastAdAndAVpaidInterstitial() throws Exception {
        Chocolate.enableChocolateTestAds(true);
        SdkTestSupport.init(activity, "chocolate-sdk-key");
        LVDORewardedAd rewarded = new LVDORewardedAd(activity, Recorders.rewarded(events));
        rewarded.loadAd(new LVDOAdRequest(activity));
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        rewarded.showRewardAd("", "user-7", "coin", "1");
        ChocolateAdActivity adActivity = openAdActivity();
        // The rewarded show opens the same activity class, flagged as rewarded.
        assertTrue(adActivity.isRewarded);
        SdkTestSupport.playVideo(SdkTestSupport.find(adActivity.getWindow().getDecorView(), VideoView.class), 5000, 5000);
        SdkTestSupport.waitFor(() -> events.contains("dismissed"));
        assertEquals(List.of("loaded", "shown", "completed", "dismissed"), events);

        // events is cleared so that the interstitial's list is checked on its own.
        events.clear();
        ChocolateAdActivity vpaidActivity = showInterstitial();
        EndCardView endCard = vpaidActivity.vpaidPlayer;
        assertNotNull(endCard);
        // The VPAID ad's end card loads the bundled player page from the app's assets into its web
        // view.
        assertEquals("file:android_asset/vpaid_player.html", shadowOf(endCard.webView).getLastLoadedUrl());
        endCard.closeButton.performClick();
        SdkTestSupport.waitFor(() -> events.contains("dismissed"));
        assertEquals(List.of("loaded", "shown", "dismissed"), events);
        // With test ads on, the server tracked nothing under /vast in this whole test, neither for
        // the rewarded ad nor for the VPAID one.
        assertTrue(adServer.tracked().stream().noneMatch(t -> t.startsWith("/vast")));
    }

    @Test
    public void aHouseInViewAdPlaysInTheCallersLayoutAndAHousePrerollInItsOwn() throws Exception {
        SdkTestSupport.init(activity, "chocolate-sdk-key");
        List<View> views = new ArrayList<>();
        LVDOBannerAd banner = new LVDOBannerAd(activity, LVDOAdSize.MEDIUM_RECT_300_250, Recorders.banner(events, views));
        banner.loadAd(new LVDOAdRequest(activity));
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        slot.addView(views.get(0));
        VideoView video = SdkTestSupport.find(slot, VideoView.class);
        // The video plays partway before stopAd, so the resume below has a position to take up
        // again.
        SdkTestSupport.playVideo(video, 4000, 2000);
        VastBannerView inView = SdkTestSupport.find(views.get(0), VastBannerView.class);
        inView.stopAd();
        assertFalse(video.isPlaying());
        // the host's pause and resume take the stopped video up again where it was
        banner.onPause();
        banner.onResume();
        // assertSame shows the resume kept the same VideoView in the slot instead of adding a new
        // one.
        assertSame(video, SdkTestSupport.find(slot, VideoView.class));
        assertTrue(video.isPlaying());
        SdkTestSupport.playVideo(video, 4000, 4000);
        SdkTestSupport.waitFor(() -> events.contains("closed"));
        // The banner listener records only loaded and, after the video has played out, closed.
        assertEquals(List.of("loaded", "closed"), events);
        // a destroyed ad stays still when the window has the focus again
        inView.destroyView();
        inView.onWindowFocusChanged(true);
        assertFalse(video.isPlaying());

        events.clear();
        PreRollVideoAd preroll = new PreRollVideoAd(activity);
        activity.setContentView(preroll);
        preroll.loadAd(new LVDOAdRequest(activity), LVDOAdSize.PREROLL_320_480, Recorders.preroll(events));
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        // The preroll wins at the same document price as the interstitial.
        waitUntilWonAtTheDocumentsPrice("preroll");
        preroll.showAd();
        SdkTestSupport.playVideo(SdkTestSupport.find(preroll, VideoView.class), 4000, 2000);
        // a resume prepares the video again, which shows the same ad on
        preroll.onPause();
        preroll.onResume();
        SdkTestSupport.playVideo(SdkTestSupport.find(preroll, VideoView.class), 4000, 4000);
        SdkTestSupport.waitFor(() -> events.contains("completed"));
        // Pausing and resuming mid-play still gives a single shown and a single completed.
        assertEquals(List.of("loaded", "shown", "completed"), events);
    }

    /** The last document the fetcher gave. */
    private VASTXmlParser fetched;

    /** What the fetcher reports for the URL: the parser's media file, or the error. */
    private String fetch(String url) throws InterruptedException {
        // fetch blocks until either callback has answered once, and returns that first answer.
        List<String> result = new ArrayList<>();
        new VastFetcher(activity, "interstitial-" + url, new VastFetcher.FetchListener() {
            public void onSuccess(VASTXmlParser parser) {
                fetched = parser;
                result.add(parser.getMediaFileUrl());
            }

            public void onError(LVDOConstants.LVDOErrorCode errorCode) {
                result.add(errorCode.toString());
            }
        }).load(url);
        SdkTestSupport.waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void theFetcherFollowsUpToSixWrappersAndRefusesHttpShortBrokenAndDeeperTags() throws Exception {
        String vast = adServer.httpsBase() + "/vast/";
        // Six hops end at the inline ad's media file, while seven give INTERNAL_ERROR, so the
        // chain limit is six wrappers.
        assertEquals(vast + "media.mp4", fetch(vast + "wrapper?hops=6"));
        // the outer wrapper's own data stays, with the wrapped ad's media file added to it
        assertTrue(fetched.isWrapper());
        // The message argument prints the whole impression list if the check fails.
        assertTrue(fetched.getImpressions().toString(), fetched.getImpressions().contains(vast + "wrapper-imp"));
        assertEquals("INTERNAL_ERROR", fetch(vast + "wrapper?hops=7"));
        // Only the scheme differs from the https base, and the result is SECURITY_ERROR.
        assertEquals("SECURITY_ERROR", fetch(vast.replace("https:", "http:") + "inline"));
        // Short and broken documents are both reported as NO_FILL rather than as an error code of
        // their own.
        assertEquals("NO_FILL", fetch(vast + "short"));
        assertEquals("NO_FILL", fetch(vast + "broken"));
    }

    @Test
    public void anErrorElementBeforeTheAdLeavesTheAdToBeRead() throws Exception {
        // The {base} placeholder in the stored inline document is filled with a local https base,
        // so the media URL can be compared exactly.
        String inline = Files.readString(Paths.get("stubs/adserver/vast/inline.xml")).replace("{base}", "https://127.0.0.1/vast");
        // An Error element is placed before each <Ad element, and the media file must still be
        // read from the Ad that follows it.
        VASTXmlParser parser = new VASTXmlParser(null, inline.replace("<Ad ", "<Error>https://127.0.0.1/vast/error</Error>\n  <Ad "));
        assertEquals("https://127.0.0.1/vast/media.mp4", parser.getMediaFileUrl());
    }
}
