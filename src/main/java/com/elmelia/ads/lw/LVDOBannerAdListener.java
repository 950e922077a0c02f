/*
 * Callbacks to the app about one banner's lifecycle, each carrying the banner view.
 */
package com.elmelia.ads.lw;

import android.view.View;

public interface LVDOBannerAdListener {
    void onBannerAdLoaded(View view);

    void onBannerAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode);

    void onBannerAdClicked(View view);

    void onBannerAdClosed(View view);
}
