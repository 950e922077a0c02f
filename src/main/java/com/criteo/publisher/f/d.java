/*
 * Downloads interstitial content and records the result in the ad state m. doInBackground treats
 * the arguments as strings and calls a(String...), which wraps b(String[]) and turns any throwable
 * into null. b issues a GET to params[0], sending params[1] as the user agent, and returns the
 * body only for HTTP 200. Otherwise it returns an empty string. On the UI thread, a(String)
 * forwards to b(String). That method stores the content, marks the state with f() and tells the
 * display listener it is ready, or calls e() and reports a network error.
 */
package com.criteo.publisher.f;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitialAdDisplayListener;
import com.criteo.publisher.b.j;
import com.criteo.publisher.model.m;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Download the Interstitial content
 * and hand it to the ad state, which will be used for showing the ad
 */
public class d extends AsyncTask<Object, Void, Object> {
    public m a;
    public CriteoInterstitialAdDisplayListener b;

    public d(m adState, CriteoInterstitialAdDisplayListener displayListener) {
        this.a = adState;
        this.b = displayListener;
    }

    // called from the async task
    public String a(String... params) {
        String response = null;
        try {
            response = b(params);
        }catch (Throwable t) {
        }

        return response;
    }

    // called from the UI thread, runs in UI
    public void a(String result) {
        try {
            b(result);
        }catch (Throwable t){

        }
    }

    public final String b(String[] params) {
        URL url = null;
        String response = "";
        try {
            // An invalid URL returns the empty string at once, which b(String) treats as a failed
            // download.
            if (params.length > 0 && !URLUtil.isValidUrl(params[0])) {
                return response;
            }
            url = new URL(params[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection connection;

        // The second argument is the user agent. When it is null or empty, no User-Agent header is
        // set.
        String userAgentString = params[1];

        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            return response;
        }

        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        connection.setRequestProperty("Content-Type", "text/plain");
        if (!TextUtils.isEmpty(userAgentString)) {
            connection.setRequestProperty("User-Agent", userAgentString);
        }

        try {
            int responseCode = connection.getResponseCode();

            // Only a 200 body is kept. Any other status code, or an IOException, leaves the
            // response as "", which leads to the failure path.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String inputString = j.a(connection.getInputStream());

                // An empty body also stays "", so it counts as a failure rather than as content.
                if (!TextUtils.isEmpty(inputString)) {
                    response = inputString;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;

    }

    public final void b(String result) {
        // TextUtils.isEmpty covers both the null from a swallowed throwable and the "" from a
        // failed request.
        if (TextUtils.isEmpty(result)) {
            a.e();
            if (this.b != null) {
                this.b.onAdFailedToDisplay(CriteoErrorCode.ERROR_CODE_NETWORK_ERROR);
            }
        } else {
            // The content is stored before f() marks the state and before the listener hears
            // onAdReadyToDisplay, so the content is in place when the listener is notified.
            a.a(result);
            a.f();
            if (this.b != null) {
                this.b.onAdReadyToDisplay();
            }
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        return a((String[]) params);
    }

    @Override
    public void onPostExecute(Object o) {
        a((String) o);
    }

}
