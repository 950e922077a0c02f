package ads.banner;

import android.content.Context;
import android.text.TextUtils;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

import org.json.JSONException;
import org.json.JSONObject;

/** Tracking calls that do not come from a mediator's own status. */
public class TrackingPayloadBuilder {

    /** Reports one partner of a waterfall with the given measure and response time. */
    public static void sendTracker(Context context, Mediator mediator, Partner partner, int elapsedMs, String measure) {
        if (TextUtils.isEmpty(mediator.mTrk) || mediator.getLVDOAdStatus() == null) {
            return;
        }
        long responseTime = mediator.getResponseTime();
        mediator.setResponseTime(elapsedMs);
        LVDOAdUtil.executeHttpGet(mediator.getEnrichedTrackingUrl(measure), "tracker", null);
        mediator.setResponseTime(responseTime);
    }

    /** Posts an auction-level event, such as a blocked request, to the tracker end point. */
    public static void fireTracking(Context context, final String auctionId, final String status,
                                    String partnerId, String responseTime, String yield, String priority,
                                    final String secret, final String trackerEndPoint) {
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
            throw new IllegalArgumentException(e);
        }
        LVDOAdUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new HttpMessage(trackerEndPoint).post(body.toString());
                } catch (Exception e) {
                    ChocolateLogger.e("TrackingPayloadBuilder", "fireTracking failed: " + e);
                }
            }
        });
    }
}
