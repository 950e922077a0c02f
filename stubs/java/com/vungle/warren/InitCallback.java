package com.vungle.warren;

/** Stand-in for Vungle's init callback (an ad service; see Vungle). */
public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
