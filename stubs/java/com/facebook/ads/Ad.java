package com.facebook.ads;

/** Stand-in for Facebook Audience Network's ad type (an ad service; see AdSettings). */
public interface Ad {
}
