/*
 * App-facing preroll video callbacks from load through playback, each passing the ad's view; a
 * shown error carries no code.
 */
package com.elmelia.ads.lw;

import android.view.View;

public interface PrerollAdListener {
    void onPrerollAdLoaded(View view);

    void onPrerollAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode);

    void onPrerollAdShown(View view);

    void onPrerollAdShownError(View view);

    void onPrerollAdClicked(View view);

    void onPrerollAdCompleted(View view);
}
