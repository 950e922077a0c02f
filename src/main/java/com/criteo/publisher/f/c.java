/*
 * Checks an interstitial ad response and reports the result to the listener. doInBackground passes
 * the first argument through a(Object...), and onPostExecute hands it to a(Object) on the UI
 * thread. Both steps swallow any throwable. A null result or a failed check reports no fill. A
 * result of an unknown type produces no callback.
 */
package com.criteo.publisher.f;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.model.j;
import com.criteo.publisher.model.k;

public class c extends AsyncTask<Object, Void, Object> {

    public CriteoInterstitialAdListener a;

    /**
     * @param listener   The listener Object
     */
    public c(final CriteoInterstitialAdListener listener) {
        this.a = listener;

    }

    public final Object a(Object... params) {

        return params == null || params.length == 0 ? null : params[0];
    }


    public final void a(Object result) {

        super.onPostExecute(result);
        if (a == null) return;

        if (result == null) {
            a.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
            return;
        }

        if (result instanceof j) {
            j adResponse = (j) result;
            // A j response must pass j() and carry a valid URL in h(). A k response needs only a
            // valid URL in c().
            if (!adResponse.j() || !URLUtil.isValidUrl(adResponse.h())) {
                a.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
                return;
            }
        } else if (result instanceof k) {
            if (!URLUtil.isValidUrl(((k) result).c())) {
                a.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
                return;
            }
        } else {
            // Any other result type returns without notifying the listener, not even with a
            // failure.
            return;
        }

        // Reached only when the type-specific checks for j or k have passed.
        a.onAdReceived();
    }


    @Override
    public Object doInBackground(Object... params) {

        try {
            return a(params);
        } catch (Throwable t) {
            // fail silently
        }

        return null;
    }

    @Override
    public void onPostExecute(final Object result) {

        try {
            a(result);
        } catch (Throwable t) {
            // fail silently
        }
    }

}
