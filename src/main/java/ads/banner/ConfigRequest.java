/*
 * Accumulates request fields in one JSONObject that toJSON returns as is, so later setter calls
 * change an object already handed out. Each setter overwrites its key, while POI properties merge
 * into a separate object that is put again under poiProperties.
 */
package ads.banner;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The body of a config request: what is asked for, and the targeting the server may use.
 */
public class ConfigRequest {

    public final JSONObject json = new JSONObject();
    private final JSONObject poiProperties = new JSONObject();

    public ConfigRequest(String adUnitId, String adType, String adSize, String sdkVersion) {
        put("adUnitId", adUnitId);
        put("adType", adType);
        put("adSize", adSize);
        put("sdkVersion", sdkVersion);
    }

    /**
     * Wraps org.json's checked JSONException in an unchecked IllegalArgumentException named after
     * the key; JSONObject rejects a NaN or infinite number this way, for example.
     */
    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public void setAge(int age) {
        put("age", age);
    }

    public void setGender(String gender) {
        put("gender", gender);
    }

    public void setDeviceType(String deviceType) {
        put("deviceType", deviceType);
    }

    public void setAdvertisingId(String advertisingId) {
        put("advertisingId", advertisingId);
    }

    public void setConnectionType(String connectionType) {
        put("connectionType", connectionType);
    }

    public void setCustomSegmentProperties(JSONObject properties) {
        put("customSegmentProperties", properties);
    }

    /** Merges the given properties into the request's POI properties; null adds nothing. */
    public void addPoiProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                // A key that is already present is overwritten by the new value.
                poiProperties.put(key, properties.get(key));
            } catch (JSONException e) {
                throw new IllegalArgumentException(key, e);
            }
        }
        // Putting the same object again after each merge leaves poiProperties absent until the
        // first non-null call.
        put("poiProperties", poiProperties);
    }

    public void setTotalInAppPurchases(float total) {
        put("totalInAppPurchases", (double) total);
    }

    public JSONObject toJSON() {
        return json;
    }
}
