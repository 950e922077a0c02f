package com.criteo.publisher;

import android.view.View;

/** Stand-in for the Criteo Publisher SDK's banner listener (an ad service; see Criteo). */
public interface CriteoBannerAdListener {
    void onAdReceived(View view);

    void onAdFailedToReceive(CriteoErrorCode code);

    void onAdLeftApplication();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
