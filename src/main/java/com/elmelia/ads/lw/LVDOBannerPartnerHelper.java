/*
 * Keeps a process-wide static map from string keys to banner Views. Each operation is logged with
 * the key and the entry involved. Because the map is a Hashtable, every single get, put or remove
 * is synchronized, but a sequence of calls is not atomic.
 */
package com.elmelia.ads.lw;

import android.view.View;

import java.util.Hashtable;
import java.util.Map;

public class LVDOBannerPartnerHelper
{
    public static final String TAG = "InviewCache";
    /**
     * A Hashtable rejects null keys and values, so put, get or remove with a null key, or put with
     * a null view, throws NullPointerException.
     */
    public static Map<String, View> cache;

    static {
        LVDOBannerPartnerHelper.cache = new Hashtable<String, View>();
    }

    public static void clear() {
        LVDOBannerPartnerHelper.cache.clear();
    }

    public static View get(final String key) {
        final View view = LVDOBannerPartnerHelper.cache.get(key);
        final StringBuilder sb = new StringBuilder();
        sb.append("get: ");
        sb.append(key);
        sb.append(" entry: ");
        sb.append(view);
        ChocolateLogger.i("InviewCache", sb.toString());
        return view;
    }

    public static int getNumPartners() {
        return LVDOBannerPartnerHelper.cache.size();
    }

    public static void put(final String key, final View view) {
        // Putting an existing key replaces its view, and the replaced view appears in the log.
        final View previous = LVDOBannerPartnerHelper.cache.put(key, view);
        final StringBuilder sb = new StringBuilder();
        sb.append("put: ");
        sb.append(key);
        sb.append(" view: ");
        sb.append(view);
        sb.append(" previous entry: ");
        sb.append(previous);
        ChocolateLogger.i("InviewCache", sb.toString());
    }

    public static View remove(final String key) {
        // Returns null when the key is absent.
        final View view = LVDOBannerPartnerHelper.cache.remove(key);
        final StringBuilder sb = new StringBuilder();
        sb.append("remove: ");
        sb.append(key);
        sb.append(" removed entry: ");
        sb.append(view);
        ChocolateLogger.i("InviewCache", sb.toString());
        return view;
    }
}
