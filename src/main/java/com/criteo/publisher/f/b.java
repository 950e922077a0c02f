/*
 * Shows a banner ad's HTML in a banner WebView. The background step only passes its first argument
 * through. On the UI thread, onPostExecute takes the markup from either a j or a k model and hands
 * it to a(String). That method fills a template with the markup and loads it into the view with
 * JavaScript on and the given WebViewClient. Results of any other type are ignored, and throwables
 * in both steps are swallowed.
 */
package com.criteo.publisher.f;

import android.os.AsyncTask;
import android.webkit.WebViewClient;

import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.model.j;
import com.criteo.publisher.model.k;

import java.lang.ref.WeakReference;

/**
 * Load the banner response content
 * and show it in the banner view
 */
public class b extends AsyncTask<Object, Void, Object> {

    public final WeakReference<CriteoBannerView> a;
    public WebViewClient b;

    public b(final CriteoBannerView bannerView, WebViewClient webViewClient) {
        this.a = new WeakReference<>(bannerView);
        this.b = webViewClient;
    }

    /**
     * Does nothing if the weakly held view has been collected. Every occurrence of the placeholder
     * from d.b() in the template from d.c() is replaced with the ad markup.
     */
    public final void a(final String html) {

        final CriteoBannerView bannerView = this.a.get();

        if (bannerView != null) {
            bannerView.getSettings().setJavaScriptEnabled(true);
            bannerView.setWebViewClient(b);

            String criteoAd = com.criteo.publisher.model.d.c().replace(com.criteo.publisher.model.d.b(), html);
            // The base URL and history URL are empty strings, so the content is loaded as
            // text/html decoded as UTF-8.
            bannerView.loadDataWithBaseURL("", criteoAd, "text/html", "UTF-8", "");
        }

    }

    @Override
    public Object doInBackground(Object... params) {

        try {
            return params == null || params.length == 0 ? null : params[0];
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void onPostExecute(final Object result) {
        try {
            String contentHtml;
            // The two response models expose their markup through different getters: h() on j and
            // c() on k.
            if (result instanceof j) {
                contentHtml = ((j) result).h();
            } else if (result instanceof k) {
                contentHtml = ((k) result).c();
            } else {
                return;
            }
            a(contentHtml);
        } catch (Throwable t) {

        }
    }
}
