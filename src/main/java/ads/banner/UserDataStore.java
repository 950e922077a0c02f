/*
 * Reads and writes the user id and the total of in-app purchases under fixed keys in a private
 * preferences file. The values persist between runs, and writes use apply, so they return before
 * reaching disk.
 */
package ads.banner;

import android.content.Context;
import android.content.SharedPreferences;

/** The user data that the SDK keeps between runs, in its own SharedPreferences. */
public class UserDataStore {

    public static final String PREFS = "chocolate_user_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        // Null until setUserId has stored a value.
        return prefs(context).getString("user_id", null);
    }

    public static void setUserId(Context context, String userId) {
        prefs(context).edit().putString("user_id", userId).apply();
    }

    public static float getTotalInAppPurchases(Context context) {
        // 0 when no total has been stored.
        return prefs(context).getFloat("total_iap", 0f);
    }

    public static void setTotalInAppPurchases(Context context, float total) {
        prefs(context).edit().putFloat("total_iap", total).apply();
    }
}
