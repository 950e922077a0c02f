package com.vungle.warren;

/** Stand-in for Vungle's load callback (an ad service; see Vungle). */
public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
