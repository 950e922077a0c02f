package com.amazon.device.ads;

import ads.banner.LogSink;

/** Stand-in for Amazon Mobile Ads' internal logger (an ad service; see AdRegistration): a sink and a tag. */
public class MobileAdsLogger {

    public final LogSink sink;
    public String tag;

    public MobileAdsLogger(LogSink sink) {
        this.sink = sink;
    }

    /** Sets the log tag. */
    public MobileAdsLogger c_4(String tag) {
        this.tag = tag;
        return this;
    }
}
