/*
 * Static toolbox shared across the SDK. A main-thread Handler and a cached thread pool let callers
 * move work between the UI and background threads. The key is held in a static field once it is
 * set or read back from shared preferences. Tracking helpers turn a mediator's status, or a given
 * measure, into a GET on its tracking URL, always run off the UI thread, and record the measure
 * through TrackingPayloadBuilder. The remaining helpers are independent: device queries (screen
 * size class, connectivity, memory, advertising id), view geometry, text and hashing, and one
 * lazily built video cache proxy.
 */
package com.elmelia.ads.lw;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.banner.HttpMessage;
import ads.banner.TrackingPayloadBuilder;

/**
 * Threads, the stored API key, tracking calls, device facts and small helpers for the SDK.
 */
public class LVDOAdUtil {

    public static final String TAG = "LVDOAdUtil";
    public static final String PREFS = "chocolate_sdk";

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool: threads are created as needed and reused, and tasks are not ordered against
     * each other.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();
    /**
     * Null until setApiKey or a successful findApiKey fills it.
     */
    private static String apiKey;
    /**
     * Created on the first getProxy call and reused after that.
     */
    private static HttpProxyCacheServer proxy;

    /**
     * Answers of findApiKey: onApiKeyFound(key) when a stored key is found, onApiKeyMissing()
     * when there is none.
     */
    public interface ApiKeyCallback {
        void onApiKeyFound(String apiKey);

        void onApiKeyMissing();
    }

    public static void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * The delay is in milliseconds from the call, and the runnable still runs on the UI thread.
     */
    public static void postDelayed(Runnable runnable, long delayMs) {
        uiHandler.postDelayed(runnable, delayMs);
    }

    public static void runOnWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }

    public static String getApiKey() {
        return apiKey;
    }

    /** Keeps the app key for this process and stores it for later ones. */
    public static void setApiKey(Context context, String key) {
        apiKey = key;
        // apply() writes asynchronously, so the static field is what reads see right away. The
        // stored "api_key" entry is what findApiKey reads back later.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("api_key", key).apply();
    }

    /** Looks for the key stored by an earlier init, off the UI thread; answers on the UI thread. */
    public static void findApiKey(final Context context, final ApiKeyCallback callback) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                // The preferences read happens on the worker thread; a missing entry gives null.
                final String key = prefs.getString("api_key", null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty and null both count as missing. Only a non-empty key is copied
                        // into the static field, and that happens before the callback runs.
                        if (TextUtils.isEmpty(key)) {
                            callback.onApiKeyMissing();
                        } else {
                            apiKey = key;
                            callback.onApiKeyFound(key);
                        }
                    }
                });
            }
        });
    }

    /** GETs a URL off the UI thread, ignoring the answer; onDone, when given, runs afterwards. */
    public static void executeHttpGet(final String url, final String tag, final Runnable onDone) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response is not used; only whether loading throws matters, for the log.
                    new HttpMessage(url).loadResponse();
                } catch (Exception ex) {
                    ChocolateLogger.e(tag, "GET " + url + " failed: " + ex);
                }
                // onDone runs on the worker thread after success and failure alike.
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    /** Reports the mediator's auction status to its tracking URL. */
    public static void fireTrackEvent(Mediator mediator) {
        // Needs a tracking URL in mTrk and a status already set; otherwise nothing is sent or
        // stored. The measure comes from the status, so TIMEOUT reports "to".
        if (mediator != null && !TextUtils.isEmpty(mediator.mTrk) && mediator.getLVDOAdStatus() != null) {
            executeHttpGet(mediator.getEnrichedTrackingUrl(), "track", null);
            // The payload is stored as soon as the GET is queued, so storing does not wait on or
            // depend on the GET succeeding.
            TrackingPayloadBuilder.store(mediator, mediator.getLVDOAdStatus().getMeasure());
        }
    }

    /** Reports the mediator's auction status with the given measure. */
    public static void fireTrackEvent(Mediator mediator, String measure) {
        // Uses the same guard as the one-argument form, but the caller's measure replaces the
        // status's own in both the URL and the stored payload.
        if (mediator != null && !TextUtils.isEmpty(mediator.mTrk) && mediator.getLVDOAdStatus() != null) {
            executeHttpGet(mediator.getEnrichedTrackingUrl(measure), "track", null);
            TrackingPayloadBuilder.store(mediator, measure);
        }
    }

    /**
     * End of an auction: mediators that never reported a status are reported as timed out.
     */
    public static void fireTrackEvent(List<Mediator> mediators, boolean prefetch, String adType) {
        // A null list is treated as empty.
        for (int i = 0; mediators != null && i < mediators.size(); i++) {
            Mediator mediator = mediators.get(i);
            // Only mediators with no status yet are marked; those that already reported keep their
            // status. Each newly timed-out one is then reported through the one-argument form with
            // measure "to".
            if (mediator.getLVDOAdStatus() == null) {
                mediator.setLVDOAdStatus(LVDOConstants.AdStatus.TIMEOUT);
                fireTrackEvent(mediator);
            }
        }
    }

    public static void fireImpressionOrClickTrack(Mediator mediator, String measure) {
        // Guards on impressionOrClickTrackingUrl rather than mTrk, and needs no status.
        if (mediator != null && !TextUtils.isEmpty(mediator.impressionOrClickTrackingUrl)) {
            executeHttpGet(mediator.getImpressionOrClickTrackingUrl(measure), "impression", null);
            TrackingPayloadBuilder.store(mediator, measure);
        }
    }

    public static LVDOConstants.AdStatus adStatusFrom(LVDOConstants.LVDOErrorCode errorCode) {
        // NETWORK_ERROR maps to NETWORK_FAILURE, NO_FILL and null map to RESPONSE_EMPTY, and every
        // other code maps to REQUEST_FAILURE.
        if (errorCode == LVDOConstants.LVDOErrorCode.NETWORK_ERROR) {
            return LVDOConstants.AdStatus.NETWORK_FAILURE;
        }
        if (errorCode == LVDOConstants.LVDOErrorCode.NO_FILL || errorCode == null) {
            return LVDOConstants.AdStatus.RESPONSE_EMPTY;
        }
        return LVDOConstants.AdStatus.REQUEST_FAILURE;
    }

    public static void clearResources(List<Mediator> mediators) {
        // Each clear is isolated, so one mediator throwing does not stop the rest from being
        // cleared.
        for (Mediator mediator : mediators) {
            try {
                mediator.clear();
            } catch (Exception ex) {
                ChocolateLogger.e(TAG, "clear() failed for " + mediator, ex);
            }
        }
    }

    public static boolean isDeviceTabletDeprecated(Context context) {
        // Masks out the screen size class; LARGE and XLARGE both count as a tablet, since the size
        // constants rise from SMALL to XLARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceType(Context context) {
        return isDeviceTabletDeprecated(context) ? "tablet" : "phone";
    }

    public static String getInternetConnectionTypeString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No manager, no active network, or a network that is not connected all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as "cellular".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
    }

    public static boolean isInternetAvailable(Context context) {
        // A null context counts as offline.
        return context != null && !"none".equals(getInternetConnectionTypeString(context));
    }

    public static String getGooglePlayServicesAdvertisingId(Context context) throws Exception {
        // This is a blocking Play services call that throws when the id cannot be fetched, so it
        // must be made off the UI thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    public static boolean isLowMemory() {
        Context context = Chocolate.getApplicationContext();
        // Before an application context is known, this reports memory as not low.
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory;
    }

    /** The number in the text, or 0 when it is not one. */
    public static int parseInt(String text) {
        try {
            // Trims first, so " 42 " gives 42. Null, empty, "4.2", or a value outside int range
            // all give 0.
            return Integer.parseInt(text.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    /** The top of the view's hierarchy, or the view itself when it has no parent view. */
    public static View getViewParent(View view) {
        View top = view;
        ViewParent parent = view.getParent();
        // Climbs while the parent is a View and stops at the first non-View parent, so the result
        // is the outermost View.
        while (parent instanceof View) {
            top = (View) parent;
            parent = parent.getParent();
        }
        return top;
    }

    /** How much of the view's area, in percent, lies visibly inside the parent. */
    public static int getViewDisplayPercentage(View view, View parent) {
        // A null argument, a zero size, no visible part on screen, or no overlap with the parent
        // all give 0.
        if (view == null || parent == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return 0;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        // intersect clips visible to the parent's rectangle in place, so the area below counts
        // only the overlap.
        if (!visible.intersect(parentRect)) {
            return 0;
        }
        // Long arithmetic avoids int overflow on large views, and the division truncates. For
        // example, a 200x100 view with 200x50 visible gives 100*10000/20000 = 50.
        return (int) (100L * visible.width() * visible.height() / ((long) view.getWidth() * view.getHeight()));
    }

    public static boolean startsWithHttp(String url) {
        // The test ignores case, so "https" and "HTTP" also pass; null gives false.
        return url != null && url.toLowerCase(java.util.Locale.US).startsWith("http");
    }

    public static String getStringFromAssets(Context context, String name) {
        try {
            return HttpMessage.read(context.getAssets().open(name));
        } catch (IOException ex) {
            ChocolateLogger.e(TAG, "no asset " + name + ": " + ex);
            // A missing or unreadable asset yields an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Unlike the asset reader, this lets IO failures reach the caller.
     */
    public static String getStringFromRawRes(Context context, int resId) throws IOException {
        return HttpMessage.read(context.getResources().openRawResource(resId));
    }

    public static int getAdSoundResource() {
        return R.raw.chocolate_ad_sound;
    }

    /** The request's app details as query parameters for a VAST tag. */
    public static String getStringFinalTargetParams(LVDOAdRequest request, Context context) {
        // A null request gives an empty query.
        if (request == null) {
            return "";
        }
        Uri.Builder builder = new Uri.Builder();
        appendIfSet(builder, "app_name", request.getAppName());
        appendIfSet(builder, "app_domain", request.getAppDomain());
        appendIfSet(builder, "app_store_url", request.getAppStoreUrl());
        appendIfSet(builder, "category", request.getCategory());
        appendIfSet(builder, "requester", request.getRequester());
        appendIfSet(builder, "publisher_domain", request.getPublisherDomain());
        appendIfSet(builder, "age", request.getAge());
        appendIfSet(builder, "gender", request.getGender() == null ? null : request.getGender().name());
        // Only non-empty values become parameters, in this order and URL-encoded. For example, app
        // name "My App" and gender FEMALE give app_name=My%20App&gender=FEMALE. With nothing set
        // the query is null, which is returned as empty.
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    private static void appendIfSet(Uri.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name, value);
        }
    }

    public static String getSHA256(String text) {
        try {
            // Hashes the UTF-8 bytes; a null text throws here and is rewrapped below.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two lower-case hex digits per byte, so the 32-byte digest always becomes 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception ex) {
            // Every Java platform must provide SHA-256, so in practice this turns the null-text
            // case into an unchecked error.
            throw new IllegalStateException(ex);
        }
    }

    public static void log(String tag, String message) {
        ChocolateLogger.d(tag, message);
    }

    /**
     * Synchronized so that concurrent first calls build only one server. The server holds the
     * application context, and contexts passed on later calls are ignored.
     */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }
}
