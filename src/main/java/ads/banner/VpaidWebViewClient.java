package ads.banner;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the VPAID player page inside its WebView; a page that tries to leave for a web link is
 * a click-through, reported to the listener instead of loaded.
 */
public class VpaidWebViewClient extends WebViewClient {

    public final View.OnClickListener leaveApplicationClickListener;

    public VpaidWebViewClient(View.OnClickListener leaveApplicationClickListener) {
        this.leaveApplicationClickListener = leaveApplicationClickListener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("http")) {
            if (leaveApplicationClickListener != null) {
                leaveApplicationClickListener.onClick(view);
            }
            return true;
        }
        return false;
    }
}
