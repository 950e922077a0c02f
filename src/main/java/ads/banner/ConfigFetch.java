/*
 * Fetches an ad config. execute() POSTs the request's JSON to url on a worker thread, requires
 * HTTP 200, and hands the body to parse(). parse() turns the top-level keys into an AdConfig and
 * each entry of partners into a Partner. Any exception along the way, such as a non-200 answer, a
 * network error, malformed JSON, a missing partnerName or an unknown capInterval, is caught in one
 * place and becomes a failed result. Either way, the result goes to the listener on the UI thread.
 */
package ads.banner;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Partner;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a config request on a worker thread and hands the listener, on the UI thread, a JobResult
 * with request id 777: status 0 with the parsed AdConfig, or status 1 with NETWORK_ERROR.
 */
public class ConfigFetch {

    public static final int REQUEST_ID = 777;

    public final JobListener listener;
    public final String url;
    public final ConfigRequest request;

    public ConfigFetch(JobListener listener, String url, ConfigRequest request) {
        this.listener = listener;
        this.url = url;
        this.request = request;
    }

    public void execute() {
        LVDOAdUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                final JobResult result = new JobResult();
                result.setRequestId(REQUEST_ID);
                try {
                    // The body sent is the string form of the request's JSON object.
                    HttpMessage.TrackingResponse response = new HttpMessage(url).post(request.toJSON().toString());
                    if (response.statusCode != HttpURLConnection.HTTP_OK) {
                        // A non-200 answer is turned into an exception so that it takes the same
                        // failure path as a network error.
                        throw new java.io.IOException("config request answered " + response.statusCode);
                    }
                    // If parse throws, neither the result nor status 0 is set, so a success result
                    // never carries a partial config.
                    result.setResult(parse(new JSONObject(response.body)));
                    result.setStatus(0);
                } catch (Exception e) {
                    ChocolateLogger.e("ConfigFetch", "config request failed: " + e);
                    result.setStatus(1);
                    result.setErrorCode(LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                    result.setException(e);
                }
                // The result is final so the inner Runnable can capture it and deliver it on the
                // UI thread.
                LVDOAdUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(result);
                    }
                });
            }
        });
    }

    /** Reads a config response whose keys are AdConfig's and Partner's field names. */
    public static AdConfig parse(JSONObject json) throws JSONException {
        AdConfig config = new AdConfig();
        config.setAuctionId(json.optString("auctionId", null));
        config.trkUrl = json.optString("trkUrl", null);
        config.tracker = json.optString("tracker", null);
        config.setTrackerEndPoint(json.optString("trackerEndPoint", null));
        config.setRewardAdCompleteUrl(json.optString("rewardAdCompleteUrl", null));
        config.setS2sEnabled(json.optBoolean("s2sEnabled", false));
        config.setCoppa(json.optString("coppa", null));
        config.setSecret(json.optString("secret", null));
        config.setPace(json.optInt("pace", 0));
        // A missing adEnabled stays true, the same as AdConfig's default.
        config.setAdEnabled(json.optBoolean("adEnabled", true));
        // This goes through the setter, so a capLimit of 50000 is stored as 43000.
        config.setCapLimit(json.optInt("capLimit", 0));
        if (json.has("capInterval")) {
            // valueOf needs exactly hour or day; any other string throws IllegalArgumentException,
            // which execute() turns into a failed result.
            config.setCapInterval(AdConfig.CapInterval.valueOf(json.getString("capInterval")));
        }
        JSONArray partners = json.optJSONArray("partners");
        // A missing partners array leaves the config's empty list, and entries are appended in
        // array order.
        for (int i = 0; partners != null && i < partners.length(); i++) {
            config.getPartners().add(parsePartner(partners.getJSONObject(i)));
        }
        return config;
    }

    private static Partner parsePartner(JSONObject json) throws JSONException {
        Partner partner = new Partner();
        // partnerName is the one required key; without it getString throws, and the whole config
        // fails.
        partner.setPartnerName(json.getString("partnerName"));
        partner.setPartnerMediatorClassName(json.optString("partnerMediatorClassName", null));
        partner.setPartnerId(json.optString("partnerId", null));
        partner.setPriority(json.optInt("priority", 0));
        partner.setAdNetworkId(json.optInt("adNetworkId", 0));
        // When absent, yield and floor default to the string 0, and efficiency below to -1.
        partner.setYield(json.optString("yield", "0"));
        partner.setFloor(json.optString("floor", "0"));
        partner.setEfficiency((float) json.optDouble("efficiency", -1));
        partner.setOrder(json.optInt("order", 0));
        partner.setAdURL(json.optString("adURL", null));
        partner.setAdURLSecure(json.optString("adURLSecure", null));
        partner.setIsAdURLSecure(json.optBoolean("isAdURLSecure", false));
        partner.setAdUnitId(json.optString("adUnitId", null));
        partner.setAdPlacement(json.optString("adPlacement", null));
        partner.setZoneId(json.optString("zoneId", null));
        partner.setSdkKey(json.optString("sdkKey", null));
        partner.setApiKey(json.optString("apiKey", null));
        partner.setAppKey(json.optString("appKey", null));
        partner.setAppId(json.optString("appId", null));
        partner.setAdSpaceName(json.optString("adSpaceName", null));
        partner.setAccountId(json.optString("accountId", null));
        partner.setUrl(json.optString("url", null));
        return partner;
    }
}
