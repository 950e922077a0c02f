/*
 * Adds key, type, and size and user agent when present, as encoded query parameters, then appends
 * raw targeting text.
 */
package ads.banner;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;

/** Builds the house partner's VAST tag URL from its base URL and the request. */
public class AdUrlBuilder {

    public static String buildAdUrl(String baseUrl, String adUnitId, Context context, String adType,
                                    String targetParams, LVDOAdRequest request, LVDOAdSize size) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("key", adUnitId)
                .appendQueryParameter("type", adType);
        if (size != null) {
            builder.appendQueryParameter("size", size.toString());
        }
        if (request != null && request.getUserAgent() != null) {
            builder.appendQueryParameter("ua", request.getUserAgent());
        }
        String url = builder.build().toString();
        // targetParams is appended unencoded after '&'; the key and type parameters ensure a query
        // already exists, e.g. base b gives b?key=A&type=inview&t=1.
        return TextUtils.isEmpty(targetParams) ? url : url + "&" + targetParams;
    }
}
