/*
 * Prepares a WebView to host a VPAID player page loaded from the app's asset folder, with
 * JavaScript and caching on and file-URL access from file URLs turned off. The static helpers tag
 * log output with "VPAIDPlayer". configure installs both clients and the settings before it starts
 * the page load.
 */
package ads.banner;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elmelia.ads.lw.ChocolateLogger;

public class VpaidPlayer
{
    public static void logInfo(String msg)
    {
        ChocolateLogger.i("VPAIDPlayer", msg);
    }

    public static void logError(String msg, Throwable throwable)
    {
        ChocolateLogger.e("VPAIDPlayer", msg, throwable);
    }

    public static class VpaidWebChromeClient extends WebChromeClient
    {
        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // A new ARGB_8888 bitmap starts with every pixel transparent, so this 10x10 image
            // takes the place of the default poster the WebView would otherwise draw.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    @SuppressWarnings({
                              "deprecation",
                              "SetJavaScriptEnabled"
                      })
    public static void configure(final WebView webView, final View.OnClickListener leaveApplicationClickListener)
    {
        webView.setBackgroundColor(0xFF000000);
        // The click listener is only passed on to VpaidWebViewClient; configure does not call it
        // itself.
        webView.setWebViewClient(new VpaidWebViewClient(leaveApplicationClickListener));
        webView.setWebChromeClient(new VpaidWebChromeClient());
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // App cache files are kept under the context's cache directory.
        webView.getSettings().setAppCachePath(webView.getContext().getCacheDir().getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Loading comes last so that both clients and all settings are already in place when the
        // page starts.
        webView.loadUrl("file:android_asset/vpaid_player.html");
    }
}
