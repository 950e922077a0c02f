/*
 * Turns a banner ad outcome into banner listener callbacks. The background step only passes its
 * first argument through unchanged. On the UI thread, onPostExecute maps that value (null or an
 * e_2 constant) onto the listener. The banner view is held weakly, so this task does not keep it
 * alive.
 */
package com.criteo.publisher.f;

import android.os.AsyncTask;

import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.e_2;

import java.lang.ref.WeakReference;

public class a extends AsyncTask<Object, Void, Object> {

    /**
     * Weak reference: if the view has already been collected, onAdReceived is called with null.
     */
    public WeakReference<CriteoBannerView> b;
    public CriteoBannerAdListener a_3;
    /**
     * @param listener   The listener Object
     * @param bannerView The banner view to load the results
     */
    public a(final CriteoBannerAdListener listener,
             final CriteoBannerView bannerView) {
        this.a_3 = listener;
        this.b = new WeakReference<>(bannerView);
    }

    @Override
    public Object doInBackground(Object... params) {
        // extract the results
        if (params == null || params.length == 0)
            return null;

        // Only the first argument is used; any further arguments are ignored.
        return params[0];
    }

    @Override
    public void onPostExecute(final Object result) {
        // notify the listener
        if (a_3 == null)
            return;
        // A null result, which comes from no arguments or a null first argument, is reported as no
        // fill, the same as INVALID.
        if (result == null) {
            a_3.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
            return;
        }

        switch ((e_2) result) {
            case INVALID:
                a_3.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
                break;
            case VALID:
                a_3.onAdReceived(b.get());
                break;
            // A click fires three callbacks in a fixed order: clicked, left application, then
            // opened.
            case CLICK:
                a_3.onAdClicked();
                a_3.onAdLeftApplication();
                a_3.onAdOpened();
                break;
            // Any other constant notifies nothing.
            default:
        }

    }
}
