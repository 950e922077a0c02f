/*
 * Each factory returns an anonymous listener that adds to a list the test owns, so a test can
 * compare one ordered list of names against what it expects. Failure entries carry the error
 * code's string form, for example "failed NO_FILL".
 */
package com.elmelia.ads.lw;

import android.view.View;

import java.util.List;

/** Listeners that record each rewarded, banner and preroll callback by name, failures with their code. */
final class Recorders {

    /**
     * The private constructor leaves only the static factories in use.
     */
    private Recorders() {
    }

    /**
     * The rewarded listener keeps "shown error" separate from "failed", so a show failure cannot
     * be mistaken for a load failure.
     */
    static RewardedAdListener rewarded(List<String> events) {
        return new RewardedAdListener() {
            public void onRewardedVideoLoaded(LVDORewardedAd ad) {
                events.add("loaded");
            }

            public void onRewardedVideoFailed(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode errorCode) {
                // For example, a refused second load records "failed TOO_MANY_MEDIATION_REQUESTS".
                events.add("failed " + errorCode);
            }

            public void onRewardedVideoShown(LVDORewardedAd ad) {
                events.add("shown");
            }

            public void onRewardedVideoShownError(LVDORewardedAd ad, LVDOConstants.LVDOErrorCode errorCode) {
                events.add("shown error " + errorCode);
            }

            public void onRewardedVideoCompleted(LVDORewardedAd ad) {
                events.add("completed");
            }

            public void onRewardedVideoDismissed(LVDORewardedAd ad) {
                events.add("dismissed");
            }
        };
    }

    /** Records the banner callbacks; the loaded view is added to views. */
    static LVDOBannerAdListener banner(List<String> events, List<View> views) {
        return new LVDOBannerAdListener() {
            public void onBannerAdLoaded(View view) {
                events.add("loaded");
                // Tests read views.get(0) after the first event, so the view is stored in the same
                // callback that records "loaded".
                views.add(view);
            }

            public void onBannerAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
                events.add("failed " + errorCode);
            }

            public void onBannerAdClicked(View view) {
                events.add("clicked");
            }

            public void onBannerAdClosed(View view) {
                events.add("closed");
            }
        };
    }

    static PrerollAdListener preroll(List<String> events) {
        return new PrerollAdListener() {
            public void onPrerollAdLoaded(View view) {
                events.add("loaded");
            }

            public void onPrerollAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
                events.add("failed " + errorCode);
            }

            public void onPrerollAdShown(View view) {
                events.add("shown");
            }

            // This callback has no error code, so its entry is just "shown error".
            public void onPrerollAdShownError(View view) {
                events.add("shown error");
            }

            public void onPrerollAdClicked(View view) {
                events.add("clicked");
            }

            public void onPrerollAdCompleted(View view) {
                events.add("completed");
            }
        };
    }
}
