package com.elmelia.ads.lw;

import ads.banner.SdkManager;
import ads.banner.UserDataStore;
import ads.banner.GdprUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import org.json.JSONObject;

/**
 * Initializes the Chocolate SDK and stores user related data.
 */
public final class Chocolate {

    public static final String TAG = "Chocolate";
    /**
     * This stays null until captureContext receives a non-null context. getResources() then
     * returns null too.
     */
    public static Context applicationContext = null;

    /**
     * Initializes the Chocolate SDK, and calls the provided callback function
     * when complete. Does nothing if the SDK is already initialized or initializing.
     */
    public static void init(Activity activity,
                            String appKey,
                            LVDOAdRequest adRequest,
                            InitCallback callback) {
        SdkManager sdkManager = SdkManager.getInstance();
        // A second call made while the SDK is initialized or still initializing only logs a
        // warning, and its callback is never invoked. SdkManager.init therefore runs at most once
        // per initialization.
        if(sdkManager.isInitialized() || sdkManager.isInitializing()) {
            ChocolateLogger.w(TAG, "init: already initialized or initializing");
            return;
        }
        sdkManager.init(activity, appKey, adRequest, callback);
    }

    @Deprecated
    public static void init(Activity activity, String appKey, InitCallback callback) {
        // This passes a null ad request through to SdkManager.init.
        init(activity, appKey, null, callback);
    }

    /**
     * Say whether the user is subject to GDPR and which consent was obtained.
     * @param subjectToGDPR whether the user is subject to GDPR
     * @param userConsent the user consent string
     */
    public static void setGDPR(Context context, boolean subjectToGDPR, String userConsent) {
        // Any exception from GdprUtils is logged and swallowed, so the caller gets no sign that
        // the GDPR state was not stored.
        try {
            GdprUtils.setGdpr(context, subjectToGDPR, userConsent);
        } catch (Exception e) {
            ChocolateLogger.e(TAG, "setGDPR() failed" , e);
        }
    }

    /**
     * Deletes all custom segment properties
     */
    public static void deleteAllCustomSegmentProperties(Context context) {
        SdkManager.deleteAllCustomSegmentProperties(context);
    }

    /**
     * Deletes the custom segment property stored under the given key
     */
    public static void deleteCustomSegmentProperty(Context context, String key) {
        SdkManager.deleteCustomSegmentProperty(context, key);
    }

    /**
     * Retrieve all custom segment properties
     *
     * @return all custom segment properties previously set via
     *         {@link #setCustomSegmentProperty(Context, String, String)}
     */
    public static JSONObject getAllCustomSegmentProperties(Context context) {
        return SdkManager.getAllCustomSegmentProperties(context);
    }

    /**
     * Retrieve a previously stored custom segment property by key.
     *
     * @param key for the property you wish to query
     * @return the custom segment property previously set on this key
     */
    public static String getCustomSegmentProperty(Context context, String key) {
        return SdkManager.getCustomSegmentProperty(context, key);
    }

    /**
     * Returns Application Context
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Retrieve the resources from the application context (if available).
     *
     * @return the resources from the application context (if available).
     */
    public static Resources getResources() {
        if (applicationContext != null) {
            return applicationContext.getResources();
        } else {
            return null;
        }
    }

    /**
     * Returns the GDPR consent string used by Chocolate (if any).
     *
     * @return gdpr consent string, null if consent hasn't been provided
     */
    public static String getGDPRConsentString(Context context) {
        try {
            // Any exception is reported as null, which callers cannot tell apart from no consent
            // having been given.
            return GdprUtils.getConsentString(context);
        } catch (Exception e){
            ChocolateLogger.e(TAG, "isGDPRConsentAvailable failed" , e);
        }
        return null;
    }

    /**
     * Get the Chocolate SDKs userId if set (via a call to
     * {@link #setUserId(Context, String)}).
     *
     * @return userId string
     */
    public static String getUserId(Context context) {
        return UserDataStore.getUserId(context);
    }

    /**
     * User In-app purchases -
     *
     * @return in app purchases made by user so far
     */
    public static float getTotalInAppPurchases(Context context) {
        return UserDataStore.getTotalInAppPurchases(context);
    }

    /**
     * Call to determine if Chocolate was initialized via a prior call to {@link #init(Activity, String, InitCallback)}.
     *
     * @return true if Chocolate was initialized successfully, else false.
     */
    @Deprecated
    public static boolean isInitialized(Context context) {
        // The context is not used. This gives the same answer as isInitialized().
        return SdkManager.getInstance().isInitialized();
    }

    /**
     * Call to determine if Chocolate was initialized.
     *
     * @return true if Chocolate was initialized successfully, else false.
     */
    public static boolean isInitialized() {
        return SdkManager.getInstance().isInitialized();
    }

    /**
     * Whether the user is subject to GDPR.
     *
     * @return GDPR status for the user.
     */
    public static boolean isSubjectToGDPR(Context context) {
        try {
            // On failure this returns false, which is the same answer as a user who is not subject
            // to GDPR.
            return GdprUtils.isSubjectToGdpr(context);
        } catch (Exception e){
            ChocolateLogger.e(TAG, "isSubjectToGDPR failed" , e);
        }
        return false;
    }

    /**
     * Check to see if GDPR consent has been set.
     *
     * @return true if GDPR consent set, false if not.
     */
    public static boolean isGDPRConsentAvailable(Context context) {
        try {
            // Consent counts as available whenever the stored string is non-null. A lookup that
            // throws counts as unavailable.
            return GdprUtils.getConsentString(context) != null;
        } catch (Exception e) {
            ChocolateLogger.e(TAG, "isGDPRConsentAvailable failed" , e);
        }
        return false;
    }

    /**
     * Stores user data in order to improve the accuracy of ads served.
     *
     * @param userId your app/site's user id
     */
    public static void setUserId(Context context, String userId) {
        UserDataStore.setUserId(context, userId);
    }

    /**
     * User In-app purchases -
     *
     * @param totalInAppPurchases in app purchases made by user so far.
     */
    public static void setTotalInAppPurchases(Context context, float totalInAppPurchases) {
        UserDataStore.setTotalInAppPurchases(context, totalInAppPurchases);
    }

    /**
     * Sets a custom segment property to a given key-value pair.
     *
     * @param context application or activity context
     * @param key custom data key
     * @param value string value
     */
    public static void setCustomSegmentProperty(Context context, String key, String value) {
        SdkManager.setCustomSegmentProperty(context, key, value);
    }

    /**
     * Whether Chocolate should enable log messages.
     */
    public static void enableLogging(boolean enabled) {
        ChocolateLogger.enable(enabled);
    }

    /**
     * Whether Chocolate should close ads automatically.
     */
    public static void setAutoClose(boolean autoClose) {
        // This is a process-wide static flag on SdkManager, so it applies to every ad shown after
        // the call.
        SdkManager.autoClose = autoClose;
    }

    /**
     * Whether Chocolate should load test ads.
     */
    public static void enableChocolateTestAds(boolean testAds) {
        // This is process-wide like autoClose. isTestModeEnabled() reads back the same field.
        SdkManager.testAdsEnabled = testAds;
    }


    public static boolean isTestModeEnabled() {
        return SdkManager.testAdsEnabled;
    }

    /**
     * Stores the application context where available
     */
    public static void captureContext(Context context) {
        // The first non-null application context wins, and later calls never replace it. Storing
        // getApplicationContext() instead of the passed context avoids holding on to a short-lived
        // Activity.
        if (applicationContext == null && context != null && context.getApplicationContext() != null) {
            applicationContext = context.getApplicationContext();
        }

        // This runs even when no context was stored. It only reads the logging resource while the
        // logger flag is still unset, so an earlier enableLogging() call takes precedence.
        ChocolateLogger.enable(context);
    }
}
