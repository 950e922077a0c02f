package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' reward item. */
public interface RewardItem {
    String getType();

    int getAmount();
}
