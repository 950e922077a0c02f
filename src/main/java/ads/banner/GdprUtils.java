package ads.banner;

import android.content.Context;
import android.content.SharedPreferences;

/** The GDPR state the publisher gave through Chocolate.setGDPR, kept in SharedPreferences. */
public class GdprUtils {

    public static final String PREFS = "chocolate_gdpr";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setGdpr(Context context, boolean subjectToGdpr, String consent) {
        prefs(context).edit().putBoolean("subject", subjectToGdpr).putString("consent", consent).apply();
    }

    public static boolean isSubjectToGdpr(Context context) {
        return prefs(context).getBoolean("subject", false);
    }

    public static String getConsentString(Context context) {
        return prefs(context).getString("consent", null);
    }

    /** GDPR rules apply to the auction when the user was declared subject to them. */
    public static boolean isGdprApplicable(Context context) {
        return isSubjectToGdpr(context);
    }
}
