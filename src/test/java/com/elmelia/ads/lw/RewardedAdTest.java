/*
 * Covers the rewarded ad's lifecycle with the server started for the spinquiz key. That covers
 * load, show, dismissal, a second show, expiry and refused repeat loads. It also covers the static
 * InternalRewardedAd.cachedAd that a dismissal fills with a prefetched ad. Each load goes through
 * load(request), which waits until the events list has grown by at least one entry.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ads.banner.InternalRewardedAd;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest extends SdkTestCase {

    @Before
    public void setUp() throws Exception {
        // This two-argument start is the only setup before the loads; no separate init call
        // precedes them.
        startAdServer(AUCTION_DATA, "spinquiz-sdk-key");
    }

    private LVDORewardedAd load() throws Exception {
        return load(new LVDOAdRequest(activity));
    }

    private LVDORewardedAd load(LVDOAdRequest request) throws Exception {
        LVDORewardedAd ad = new LVDORewardedAd(activity, Recorders.rewarded(events));
        // The count is taken before loading, so the wait also works when events already holds
        // earlier entries, as on the second and third loads.
        int before = events.size();
        ad.loadAd(request);
        SdkTestSupport.waitFor(() -> events.size() > before);
        return ad;
    }

    @Test
    public void theGoogleWinnerPlaysToItsEndAndAPrefetchedAdIsReadyForTheNextCaller() throws Exception {
        // googleOnly builds a request that the test expects to be won by the partner named
        // "google".
        LVDORewardedAd ad = load(SdkTestSupport.googleOnly(activity));
        assertEquals(List.of("loaded"), events);
        assertEquals("google", ad.getWinningPartnerName());
        assertTrue(ad.isReady());

        ad.showRewardAd("", "user-7", "Spin", "1");
        SdkTestSupport.waitFor(() -> events.contains("shown"));
        Dialog video = ShadowDialog.getLatestDialog();
        // The Button in the video dialog closes it, which leads to "completed" and then
        // "dismissed".
        SdkTestSupport.find(video.getWindow().getDecorView(), Button.class).performClick();
        SdkTestSupport.waitFor(() -> events.contains("dismissed"));
        assertEquals(List.of("loaded", "shown", "completed", "dismissed"), events);

        ad.showRewardAd("", "user-7", "Spin", "1");
        // Showing an ad that has already been shown adds AD_ALREADY_SHOWN as the last event.
        assertEquals("failed AD_ALREADY_SHOWN", events.get(events.size() - 1));
        ad.destroyView();
        // The mediation manager is released after destroyView, so the test waits for it to become
        // null.
        SdkTestSupport.waitFor(() -> ad.getMediationManager() == null);

        // the dismissal prefetched the next ad, which a new caller gets at once
        SdkTestSupport.waitFor(() -> InternalRewardedAd.cachedAd != null && InternalRewardedAd.cachedAd.isReady());
        // The prefetched ad's manager is kept so the next caller can be shown to get that very
        // object.
        Object prefetched = InternalRewardedAd.cachedAd.getMediationManager();
        LVDORewardedAd next = new LVDORewardedAd(activity, Recorders.rewarded(events));
        next.loadAd(new LVDOAdRequest(activity));
        // No wait precedes this check, so the cached ad's "loaded" must arrive within loadAd.
        assertEquals("loaded", events.get(events.size() - 1));
        assertSame(prefetched, next.getMediationManager());
        assertTrue(next.isReady());
    }

    @Test
    public void showingWithNothingLoadedOrAnExpiredAdReportsAnError() throws Exception {
        // Showing an ad that never loaded reports INTERNAL_ERROR through the show-error callback.
        new LVDORewardedAd(activity, Recorders.rewarded(events)).showRewardAd("", "", "Spin", "1");
        assertEquals(List.of("shown error INTERNAL_ERROR"), events);

        LVDORewardedAd ad = load();
        // Setting the expiry one millisecond in the past makes the loaded ad count as expired at
        // once.
        ad.internalRewardedAd.expiryTime = System.currentTimeMillis() - 1;
        assertTrue(!ad.isReady());
        ad.showRewardAd("", "", "Spin", "1");
        assertEquals("failed AD_EXPIRED", events.get(events.size() - 1));
    }

    @Test
    public void aSecondLoadWithinTenSecondsIsRefusedAndSoIsAThird() throws Exception {
        load();
        // The loads run back to back, well inside the ten seconds the test name gives, so the
        // second and third are refused.
        load();
        load();
        assertEquals(List.of("loaded", "failed TOO_MANY_MEDIATION_REQUESTS", "failed TOO_MANY_MEDIATION_REQUESTS"), events);
    }

    @Test
    public void aPrefetchWithNoRequestKeepsAReadyCachedAd() throws Exception {
        LVDORewardedAd ad = load();
        // idle runs the main-thread work the prefetch posted before the check, so the ready cached
        // ad is still the one loaded above.
        InternalRewardedAd.prefetch(activity, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ad, InternalRewardedAd.cachedAd);
        assertTrue(ad.isReady());
    }

}
