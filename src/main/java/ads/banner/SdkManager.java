package ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.InitCallback;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's start-up and its stored settings: the app key, custom segment properties, and the
 * show history that the server's cap and pace limits are checked against.
 */
public class SdkManager {

    public static final String TAG = "SdkManager";
    public static final String PREFS = "chocolate_sdk";

    /** Whether rewarded ads should close by themselves once complete. */
    public static boolean autoClose;
    public static boolean testAdsEnabled;

    private static final SdkManager instance = new SdkManager();

    private volatile boolean initialized;
    private volatile boolean initializing;

    public static SdkManager getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isInitializing() {
        return initializing;
    }

    /**
     * Registers ScreenStateReceiver, keeps the app key and marks the SDK initialized at once, so an
     * ad may be loaded right after;
     * then, in the background, asks the server which partners serve the full-screen types and
     * starts each partner SDK. Without an app key it answers onError and stays uninitialized.
     */
    public void init(Activity activity, String appKey, LVDOAdRequest adRequest, InitCallback callback) {
        Chocolate.captureContext(activity);
        if (TextUtils.isEmpty(appKey)) {
            ChocolateLogger.e(TAG, "init: no app key");
            if (callback != null) {
                callback.onError("Chocolate init failed: no app key");
            }
            return;
        }
        initializing = true;
        // screen on and off start the background tracking work; a receiver gets them only when
        // registered at run time
        IntentFilter screenState = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenState.addAction(Intent.ACTION_SCREEN_OFF);
        activity.getApplicationContext().registerReceiver(new ScreenStateReceiver(), screenState);
        LVDOAdUtil.setApiKey(activity, appKey);
        initialized = true;
        initializing = false;
        initPartners(activity, adRequest, new String[]{"interstitial", "rewardvideo"}, callback);
    }

    /**
     * Fetches the partners for each full-screen ad type, then starts each network once with all
     * of its partners (a network prefetches each of its ad types from that one list); then the
     * callback hears of it, or of the error when no partner list could be had.
     */
    private void initPartners(final Activity activity, final LVDOAdRequest adRequest, final String[] adTypes,
                              final InitCallback callback) {
        final String sizeForConfig = LVDOAdUtil.isDeviceTabletDeprecated(activity) ? "768x1024" : "320x480";
        final Map<String, List<Partner>> byName = new LinkedHashMap<>();
        final int[] answers = {0, 0};
        for (final String adType : adTypes) {
            ConfigRequest request = new ConfigRequest(LVDOAdUtil.getApiKey(), adType, sizeForConfig, "2.8.11");
            new ConfigFetch(new JobListener() {
                @Override
                public void onMessage(JobResult result) {
                    synchronized (byName) {
                        if (result.getStatus() == 0) {
                            for (Partner partner : ((AdConfig) result.getResult()).getPartners()) {
                                partner.setType(adType);
                                if (!byName.containsKey(partner.getPartnerName())) {
                                    byName.put(partner.getPartnerName(), new ArrayList<Partner>());
                                }
                                byName.get(partner.getPartnerName()).add(partner);
                            }
                            answers[1]++;
                        } else {
                            ChocolateLogger.w(TAG, "partner init skipped for " + adType + ": " + result);
                        }
                        if (++answers[0] < adTypes.length) {
                            return;
                        }
                    }
                    for (List<Partner> partners : byName.values()) {
                        Mediator mediator = MediationPartnerFactory.createMediator(partners.get(0), activity);
                        if (mediator != null) {
                            mediator.setAdRequest(adRequest);
                            mediator.init(activity, partners);
                            mediator.nativePrefetch(activity, partners);
                        }
                    }
                    if (callback != null && answers[1] > 0) {
                        callback.onSuccess();
                    } else if (callback != null) {
                        callback.onError("Chocolate init failed: no partner list");
                    }
                }
            }, MediationState.configUrl(), request).execute();
        }
    }

    /** Run before each config request: keeps the application context. */
    public static void initialize(Context context) {
        Chocolate.captureContext(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONObject readJson(Context context, String key) {
        String text = prefs(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static synchronized JSONObject getAllCustomSegmentProperties(Context context) {
        JSONObject properties = readJson(context, "custom_segments");
        return properties != null ? properties : new JSONObject();
    }

    public static String getCustomSegmentProperty(Context context, String key) {
        return getAllCustomSegmentProperties(context).optString(key, null);
    }

    public static synchronized void setCustomSegmentProperty(Context context, String key, String value) {
        JSONObject properties = getAllCustomSegmentProperties(context);
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        prefs(context).edit().putString("custom_segments", properties.toString()).apply();
    }

    public static synchronized void deleteCustomSegmentProperty(Context context, String key) {
        JSONObject properties = getAllCustomSegmentProperties(context);
        properties.remove(key);
        prefs(context).edit().putString("custom_segments", properties.toString()).apply();
    }

    public static synchronized void deleteAllCustomSegmentProperties(Context context) {
        prefs(context).edit().remove("custom_segments").apply();
    }

    /** Points of interest stored for one ad type, or null. */
    public static JSONObject getPoiProperties(Context context, String adType) {
        return readJson(context, "poi_" + adType);
    }

    /** Points of interest stored for every ad type, or null. */
    public static JSONObject getSharedPoiProperties(Context context) {
        return readJson(context, "poi_shared");
    }

    private static long intervalMillis(AdConfig.CapInterval interval) {
        return interval == AdConfig.CapInterval.hour ? TimeUnit.HOURS.toMillis(1) : TimeUnit.DAYS.toMillis(1);
    }

    /** When ads of this type were shown, oldest first. */
    private static List<Long> shows(Context context, String adType) {
        List<Long> times = new ArrayList<>();
        String text = prefs(context).getString("shown_" + adType, null);
        try {
            JSONArray array = new JSONArray(text == null ? "[]" : text);
            for (int i = 0; i < array.length(); i++) {
                times.add(array.getLong(i));
            }
        } catch (JSONException e) {
            ChocolateLogger.e(TAG, "bad show history: " + e);
        }
        return times;
    }

    /**
     * Null when an ad of this type may be shown now; otherwise why not: AD_DISABLED, CAP_REACHED
     * (capLimit shows already within the cap interval, a day unless hour is given) or
     * PACE_LIMITED (the last show was less than pace seconds ago). Zero turns a limit off.
     */
    public static LVDOConstants.AdStatus checkAdControlLimits(Context context, String adType,
            AdConfig.CapInterval capInterval, int capLimit, int pace, boolean adEnabled) {
        if (!adEnabled) {
            return LVDOConstants.AdStatus.AD_DISABLED;
        }
        List<Long> times = shows(context, adType);
        long now = System.currentTimeMillis();
        if (capLimit > 0) {
            int count = 0;
            for (long time : times) {
                if (now - time < intervalMillis(capInterval)) {
                    count++;
                }
            }
            if (count >= capLimit) {
                return LVDOConstants.AdStatus.CAP_REACHED;
            }
        }
        if (pace > 0 && !times.isEmpty() && now - times.get(times.size() - 1) < TimeUnit.SECONDS.toMillis(pace)) {
            return LVDOConstants.AdStatus.PACE_LIMITED;
        }
        return null;
    }

    /** Records a show; only shows within the last day are kept. */
    public static synchronized void recordAdShown(Context context, String adType,
            AdConfig.CapInterval capInterval, int capLimit) {
        long now = System.currentTimeMillis();
        JSONArray kept = new JSONArray();
        for (long time : shows(context, adType)) {
            if (now - time < TimeUnit.DAYS.toMillis(1)) {
                kept.put(time);
            }
        }
        kept.put(now);
        prefs(context).edit().putString("shown_" + adType, kept.toString()).apply();
    }
}
