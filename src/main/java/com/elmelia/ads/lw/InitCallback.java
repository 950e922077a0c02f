/*
 * Two-way outcome callback: onSuccess carries no data, and onError carries a message.
 */
package com.elmelia.ads.lw;

public interface InitCallback {
    void onSuccess();

    void onError(String errorMessage);
}
