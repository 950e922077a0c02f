package com.tapjoy;

/** Stand-in for Tapjoy's action request (an ad service; see Tapjoy). */
public interface TJActionRequest {
}
