package com.criteo.publisher.model;

/** Stand-in for the Criteo Publisher SDK's banner ad unit (an ad service; see com.criteo.publisher.Criteo). */
public class BannerAdUnit extends AdUnit {

    private final AdSize size;

    public BannerAdUnit(String adUnitId, AdSize size) {
        super(adUnitId);
        this.size = size;
    }

    public AdSize getSize() {
        return size;
    }
}
