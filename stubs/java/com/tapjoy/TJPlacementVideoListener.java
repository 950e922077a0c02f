package com.tapjoy;

/** Stand-in for Tapjoy's TJPlacementVideoListener (an ad service; see Tapjoy). */
public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
