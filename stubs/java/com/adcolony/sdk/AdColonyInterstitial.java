package com.adcolony.sdk;

import android.app.Dialog;

import stubs.AdPlaceholder;

/** Stand-in for AdColony's full-screen ad (an ad service; see AdColony): it can be shown once. */
public class AdColonyInterstitial {

    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean shown;
    private Dialog dialog;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /** An ad that has been shown can't be shown again. */
    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        dialog = AdPlaceholder.showFullScreen(AdColony.context, "AdColony " + zoneId, () -> listener.onClicked(this), () -> {
            if (AdColony.rewardListener != null) {
                AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
            }
            listener.onClosed(this);
        });
        listener.onOpened(this);
        return true;
    }

    public boolean cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return true;
    }
}
