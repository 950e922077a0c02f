/*
 * Builds and sends tracking for mediated requests. store copies a mediator's partner and auction
 * fields into an AuctionDb row on a worker thread, and build reads every stored auction back into
 * one JSON body. sendTracker pings the mediator's tracking URL and also stores a row, while
 * fireTracking posts one auction event straight to an end point. Every numeric field is written as
 * a string.
 */
package ads.banner;

import android.content.Context;
import android.text.TextUtils;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking calls that do not come from a mediator's own status; and the auction rows that every
 * tracking call also stores (AuctionDb), which TrackingManager uploads in one body (build).
 */
public class TrackingPayloadBuilder {

    /** Stores, off the UI thread, one auction row: the mediator's partner with the measure. */
    public static void store(final Mediator mediator, final String measure) {
        // Fields are copied now, on the calling thread, so the row keeps this moment's values even
        // if the mediator changes before the worker runs. sendTracker depends on this for its
        // temporary response time.
        final AuctionDb.AuctionItem item = new AuctionDb.AuctionItem();
        item.partnerId = mediator.mPartner.getPartnerId();
        item.measure = measure;
        item.responseTime = String.valueOf(mediator.getResponseTime());
        item.yieldValue = String.valueOf(mediator.mPartner.getYield());
        item.pri = String.valueOf(mediator.mPartner.getPriority());
        item.auctionId = mediator.getAuctionId();
        item.auctionSecret = mediator.getAuctionSecret();
        item.timestamp = String.valueOf(System.currentTimeMillis());
        item.extra1 = mediator.getTrackerEndpoint();
        // Only the application context is handed to the queued job, not the mediator's own
        // context.
        final Context context = mediator.mContext.getApplicationContext();
        LVDOAdUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                AuctionDb.getInstance(context).storeAuctionItem(item);
            }
        });
    }

    /** The stored auctions with their rows, as the upload's body. */
    public static JSONObject build(Context context) throws JSONException {
        JSONArray auctions = new JSONArray();
        // Every stored auction is included, and nothing here removes rows after reading them.
        for (AuctionDb.Auction auction : AuctionDb.getInstance(context).getAllAuctions()) {
            JSONArray items = new JSONArray();
            for (AuctionDb.AuctionItem item : auction.items) {
                // store never sets extra2 or extra3. JSONObject.put with a null value leaves that
                // key out, so those keys appear only when they were set.
                items.put(new JSONObject().put("partnerId", item.partnerId).put("measure", item.measure)
                        .put("responseTime", item.responseTime).put("yield", item.yieldValue).put("pri", item.pri)
                        .put("auctionId", item.auctionId).put("auctionSecret", item.auctionSecret)
                        .put("timestamp", item.timestamp).put("extra1", item.extra1).put("extra2", item.extra2)
                        .put("extra3", item.extra3));
            }
            auctions.put(new JSONObject().put("auctionId", auction.auctionId).put("sdkVersion", auction.sdkVersion)
                    .put("items", items));
        }
        // The body has the shape {"auctions":[{"auctionId","sdkVersion","items":[row, ...]},
        // ...]}.
        return new JSONObject().put("auctions", auctions);
    }

    /** Reports one partner of a waterfall with the given measure and response time. */
    public static void sendTracker(Context context, Mediator mediator, Partner partner, int elapsedMs, String measure) {
        // Returns silently when the mediator has no tracker string or no ad status yet.
        if (TextUtils.isEmpty(mediator.mTrk) || mediator.getLVDOAdStatus() == null) {
            return;
        }
        // The response time is swapped for elapsedMs only while the URL and the row are built,
        // then put back. For example, 800 is kept, 1200 is reported and 800 is restored, so the
        // mediator's later reporting still sees its own value.
        long responseTime = mediator.getResponseTime();
        mediator.setResponseTime(elapsedMs);
        LVDOAdUtil.executeHttpGet(mediator.getEnrichedTrackingUrl(measure), "tracker", null);
        store(mediator, measure);
        mediator.setResponseTime(responseTime);
    }

    /** Posts an auction-level event, such as a blocked request, to the tracker end point. */
    public static void fireTracking(Context context, final String auctionId, final String status,
                                    String partnerId, String responseTime, String yield, String priority,
                                    final String secret, final String trackerEndPoint) {
        // Without an end point, the event is dropped before any JSON is built.
        if (TextUtils.isEmpty(trackerEndPoint)) {
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("auctionId", auctionId);
            body.put("status", status);
            body.put("partnerId", partnerId);
            body.put("responseTime", responseTime);
            body.put("yield", yield);
            body.put("pri", priority);
            body.put("auctionSecret", secret);
            body.put("sdkVersion", "2.8.11");
        } catch (JSONException e) {
            // With literal keys and string values, JSONObject.put has no null key or non-finite
            // number to reject.
            throw new IllegalArgumentException(e);
        }
        LVDOAdUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are logged and swallowed on the worker thread, so the caller never
                    // hears of a lost event.
                    new HttpMessage(trackerEndPoint).post(body.toString());
                } catch (Exception e) {
                    ChocolateLogger.e("TrackingPayloadBuilder", "fireTracking failed: " + e);
                }
            }
        });
    }
}
