package com.elmelia.ads.lw;

import android.view.View;

/** What a partner adapter reports about a preroll video to the mediation layer. */
public interface MediationPrerollVideoListener {
    void onPrerollAdLoaded(Mediator mediator, View view);

    void onPrerollAdFailed(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode);

    void onPrerollAdClicked(Mediator mediator, View view);

    void onPrerollAdCompleted(Mediator mediator, View view);

    void onPrerollAdShown(Mediator mediator, View view);

    void onPrerollAdShownError(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode);
}
