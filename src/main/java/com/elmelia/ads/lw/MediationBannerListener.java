package com.elmelia.ads.lw;

import android.view.View;

/** What a partner adapter reports about a banner to the mediation layer. */
public interface MediationBannerListener {
    void onBannerAdLoaded(Mediator mediator, View view);

    void onBannerAdFailed(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode);

    void onBannerAdClicked(Mediator mediator, View view);

    void onBannerAdClosed(Mediator mediator, View view);
}
