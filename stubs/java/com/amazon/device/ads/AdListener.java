package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' ad listener (an ad service; see AdRegistration). */
public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
