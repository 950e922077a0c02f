/*
 * Background job that sends stored auction tracking data to the server at most once per
 * MIN_CHECK_INTERVAL. onHandleWork first enforces the interval through a timestamp in the default
 * shared preferences. Then, while holding the lock of the AuctionDb instance, it builds a payload
 * with TrackingPayloadBuilder and posts it to the tracking URL of the first item of the first
 * stored auction. It deletes all auctions only when the response is HTTP 200.
 */
package com.elmelia.ads.lw;

import ads.banner.AuctionDb;
import ads.banner.HttpMessage;
import ads.banner.TrackingPayloadBuilder;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class TrackingManager extends JobIntentService
{
    public static final String TAG = "TrackerManager";

    /**
     * JobIntentService needs the same job id on every enqueue of this service.
     */
    public static final int JOB_ID = 1001;

    public static final String LAST_TRACK_SYNC_TIMESTAMP = "com.elmelia.ads.lw.LAST_TRACKER_TS";

    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    public static final long MIN_CHECK_INTERVAL = 30 * 60 * 1000;

    public static void enqueueWork(Context context) {
        enqueueWork(context, TrackingManager.class, JOB_ID, new Intent());
    }

    @Override
    public void onHandleWork(Intent intent) {

        try {
            // check you are not checking too often.
            long lastTrackSyncTs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getLong(LAST_TRACK_SYNC_TIMESTAMP, 0);
            // A missing timestamp reads as 0, so the first run proceeds; a timestamp in the future
            // gives a negative difference and also skips. The new timestamp is saved before the
            // post, so a failed post still waits a full interval. If this check throws, the work
            // below runs anyway.
            if(System.currentTimeMillis() - lastTrackSyncTs < MIN_CHECK_INTERVAL ) {
                ChocolateLogger.d(TAG, "onHandleWork: checked too soon.  wait some more.");
                return;
            }
            // update ts
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putLong(LAST_TRACK_SYNC_TIMESTAMP, System.currentTimeMillis()).apply();

        } catch (Throwable t) {
            ChocolateLogger.e(TAG, "onHandleWork. failed to check LAST_TRACKER_TS: " + t);
        }

        try {

            // - build the tracking payload from the stored auctions
            // - post it to the tracking url of the first auction item
            // - on http success, clear the stored auctions.

            synchronized (AuctionDb.getInstance(this)) {

                List<AuctionDb.Auction> auctions = AuctionDb.getInstance(this).getAllAuctions();
                if (auctions == null || auctions.isEmpty()) {
                    ChocolateLogger.d(TAG, "onHandleWork: no tracking work to do (111)");
                    return; // nothing to do
                }

                if (auctions.get(0).items == null || auctions.get(0).items.isEmpty()) {
                    ChocolateLogger.d(TAG, "onHandleWork: no tracking work to do (222)");
                    return; // nothing to do
                }

                final String trackingUrl = auctions.get(0).items.get(0).trackingUrl;

                JSONObject auctionJsonObject = TrackingPayloadBuilder.build(this);
                HttpMessage httpMessage = new HttpMessage(trackingUrl);

                HttpMessage.TrackingResponse trackingResult = httpMessage.post(auctionJsonObject.toString());
                ChocolateLogger.d(TAG, "onHandleWork: tracking result: " + trackingResult);

                // TODO: on some errors, should we retry ?

                // work almost done.  mark trackings as completed.
                if (trackingResult.statusCode == HttpURLConnection.HTTP_OK) {
                    AuctionDb.getInstance(this).deleteAll();
                }
            }

        } catch (Throwable t) {
            ChocolateLogger.e(TAG, "onHandleWork() failed", t);
        }


    }
}
