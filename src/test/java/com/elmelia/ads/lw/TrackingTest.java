/*
 * Checks what the SDK records and sends about its auctions, against the ad server that each test
 * starts with the auction data and an app key. Rewarded ads are loaded and watched through the
 * helpers below, while received() reads what the server got and storedRows() reads the local
 * auction store. The first test follows stored rows through a failed upload, the 30-minute limit
 * and an accepted upload; the second follows a screen-off broadcast to the jobs it schedules; the
 * third checks the reward call's query and digest.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import ads.banner.AuctionDb;
import ads.banner.InternalRewardedAd;

/** What the SDK reports of its auctions: stored rows and their upload, and the server-to-server reward. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends SdkTestCase {

    private LVDORewardedAd loadRewarded() throws Exception {
        // Cleared first so that the wait below sees this load's "loaded" and not one left by an
        // earlier load in the same test.
        events.clear();
        LVDORewardedAd ad = new LVDORewardedAd(activity, Recorders.rewarded(events));
        ad.loadAd(SdkTestSupport.googleOnly(activity));
        SdkTestSupport.waitFor(() -> events.contains("loaded"));
        return ad;
    }

    /** Shows the loaded rewarded ad for the user, who watches it to its end. */
    private void watch(LVDORewardedAd ad, String secretKey, String userId) throws Exception {
        // The reward name and amount given here come back in the third test as the n and amt query
        // parameters.
        ad.showRewardAd(secretKey, userId, "coin", "5");
        SdkTestSupport.waitFor(() -> events.contains("shown"));
        // Clicks the first Button found in the newest dialog's window; the dismissal this causes
        // is what the next wait looks for.
        SdkTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
        SdkTestSupport.waitFor(() -> events.contains("dismissed"));
    }

    private List<String> received(String path) {
        // Filters by path prefix, so "/batch" uploads and "/reward" calls are counted apart.
        return adServer.tracked().stream().filter(t -> t.startsWith(path)).collect(Collectors.toList());
    }

    private List<AuctionDb.AuctionItem> storedRows() {
        // Flattens every stored auction's items into one list, read afresh on each call, so the
        // waits below see rows as they are written.
        return AuctionDb.getInstance(activity).getAllAuctions().stream().flatMap(a -> a.items.stream()).collect(Collectors.toList());
    }

    /** Runs the upload job as JobScheduler would. */
    private void runUpload() {
        // Calls onHandleWork directly on a created service, so the upload has finished when this
        // returns and its outcome can be asserted at once.
        Robolectric.buildService(TrackingManager.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void eachStatusAndImpressionIsStoredAndUploadedOnceInOneBodyThatOnlyAnOkClears() throws Exception {
        startAdServer(AUCTION_DATA, "spinquiz-sdk-key");
        // With the unchanged data an empty secret key is accepted; the third test shows it refused
        // once the config enables the reward call.
        watch(loadRewarded(), "", "user-7");
        // the shown ad's rows, and the prefetch's that its dismissal starts
        SdkTestSupport.waitFor(() -> InternalRewardedAd.cachedAd != null && InternalRewardedAd.cachedAd.isReady());
        // Two "won" rows are expected, one for the shown ad and one for the prefetch its dismissal
        // started, so both waits are needed before the rows are read.
        SdkTestSupport.waitFor(() -> storedRows().stream().filter(row -> "won".equals(row.measure)).count() == 2
                && storedRows().stream().anyMatch(row -> "vi".equals(row.measure)));
        List<AuctionDb.AuctionItem> rows = storedRows();
        assertTrue(rows.stream().allMatch(row -> "google-1".equals(row.partnerId)));
        assertEquals(adServer.configUrl().replace("/adserver/ssp/getconfig", "/batch"), rows.get(0).trackingUrl);

        // A 500 makes the upload fail: the server still records one body holding the won rows, yet
        // every row stays stored.
        adServer.uploadStatus = 500;
        runUpload();
        assertEquals(1, received("/batch").size());
        assertTrue(received("/batch").get(0).contains("\"measure\":\"won\""));
        assertEquals(rows.size(), storedRows().size());

        runUpload();
        // The failed attempt still counts as the last upload, so a second run straight after sends
        // nothing.
        assertEquals("at most one upload per 30 minutes", 1, received("/batch").size());
        // 31 minutes on
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(TrackingManager.LAST_TRACK_SYNC_TIMESTAMP,
                System.currentTimeMillis() - Duration.ofMinutes(31).toMillis()).commit();
        // The sync time was moved 31 minutes back, so this run uploads again, and the 200 reply
        // clears the store.
        adServer.uploadStatus = 200;
        runUpload();
        assertEquals(2, received("/batch").size());
        assertTrue(storedRows().isEmpty());
    }

    @Test
    public void theScreenTurningOffQueuesTheJobServiceWhoseWorkQueuesTheUpload() throws Exception {
        startAdServer(AUCTION_DATA, "spinquiz-sdk-key");
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Two jobs are expected from the one broadcast.
        SdkTestSupport.waitFor(() -> jobs.getAllPendingJobs().size() == 2);
        // Both lists are in ascending id order, so this holds whichever job was scheduled first.
        assertEquals(List.of(ChocolateJobIntentService.JOB_ID, TrackingManager.JOB_ID),
                jobs.getAllPendingJobs().stream().map(JobInfo::getId).sorted().collect(Collectors.toList()));

        // Clearing both jobs first means the one pending after the service's work must be a job
        // that this work queued.
        jobs.cancelAll();
        Robolectric.buildService(ChocolateJobIntentService.class).create().get().onHandleWork(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(TrackingManager.JOB_ID, jobs.getAllPendingJobs().get(0).getId());
    }

    @Test
    public void whenTheConfigEnablesItACompletedRewardFiresTheRewardUrlWithItsDigestForTheUserWhoWatched() throws Exception {
        Path data = Files.createTempFile("auction", ".json");
        // The replace needs that exact text in the data file; if it is absent nothing changes, no
        // reward call is made and the wait below times out.
        Files.writeString(data, Files.readString(AUCTION_DATA).replace("\"s2sEnabled\": false", "\"s2sEnabled\": true"));
        startAdServer(data, "spinquiz-sdk-key");
        LVDORewardedAd first = loadRewarded();
        // The empty secret key is refused before the ad is shown, so the same loaded ad can still
        // be watched on the next line.
        assertThrows(IllegalArgumentException.class, () -> first.showRewardAd("", "user-7", "coin", "5"));
        watch(first, "secret-1", "user-7");
        SdkTestSupport.waitFor(() -> received("/reward").size() == 1);
        // The winning partner's auction secret is part of the digest input, so it is read from the
        // ad after the reward was sent.
        String auctionSecret = first.internalRewardedAd.mediationManager.winningPartner.getAuctionSecret();
        Uri reward = Uri.parse(received("/reward").get(0));
        assertEquals("user-7", reward.getQueryParameter("u"));
        assertEquals("coin", reward.getQueryParameter("n"));
        assertEquals("5", reward.getQueryParameter("amt"));
        // Input order: secret key, auction secret, user id, amount, reward name, then the ts
        // parameter; the test expects SHA-256 applied twice to it.
        String digestInput = "secret-1" + auctionSecret + "user-7" + "5" + "coin" + reward.getQueryParameter("ts");
        assertEquals(LVDOAdUtil.getSHA256(LVDOAdUtil.getSHA256(digestInput)), reward.getQueryParameter("d"));

        // the next caller gets the ad prefetched at the dismissal; its reward is for that caller's user
        SdkTestSupport.waitFor(() -> InternalRewardedAd.cachedAd != null && InternalRewardedAd.cachedAd.isReady());
        // loadRewarded gets the ad prefetched at the first dismissal; the second reward must name
        // the user passed here, not the first one.
        watch(loadRewarded(), "secret-1", "user-8");
        SdkTestSupport.waitFor(() -> received("/reward").size() == 2);
        assertEquals("user-8", Uri.parse(received("/reward").get(1)).getQueryParameter("u"));
    }
}
