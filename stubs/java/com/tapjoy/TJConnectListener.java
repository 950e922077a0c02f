package com.tapjoy;

/** Stand-in for Tapjoy's TJConnectListener (an ad service; see Tapjoy). */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
