package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/* Stand-in for the Google IMA SDK (an ad service, not served here). */
public class AdDisplayContainer {

    ViewGroup container;

    public void setAdContainer(ViewGroup container) {
        this.container = container;
    }
}
