package com.facebook.ads;

import android.content.Context;

import stubs.AdPlaceholder;

/**
 * Stand-in for Facebook Audience Network's rewarded video (an ad service; see AdSettings): closing
 * the placeholder counts as watched to the end.
 */
public class RewardedVideoAd implements Ad {

    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        AdPlaceholder.watchScreens(context);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.answerLoad(this, placementId, listener);
    }

    public boolean show() {
        AdPlaceholder.showFullScreen(context, "Facebook rewarded " + placementId, () -> listener.onAdClicked(this), () -> {
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        listener.onLoggingImpression(this);
        return true;
    }

    /**
     * In this stub destroy() is empty, unlike the SDK's, which releases the ad.
     */
    public void destroy() {
    }
}
