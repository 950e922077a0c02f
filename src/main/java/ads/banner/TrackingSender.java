package ads.banner;

import android.content.Context;
import android.text.TextUtils;

import com.elmelia.ads.lw.LVDOAdUtil;

/** Fires tracking pixels (GET, response ignored) off the UI thread. */
public class TrackingSender {

    public TrackingSender(Context context) {
    }

    public void sendUrls(String[] urls) {
        for (String url : urls) {
            sendUrl(url);
        }
    }

    public void sendUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            LVDOAdUtil.executeHttpGet(url, "tracking", null);
        }
    }
}
