package com.criteo.publisher.model;

/** Stand-in for the Criteo Publisher SDK's ad unit (an ad service; see com.criteo.publisher.Criteo). */
public abstract class AdUnit {

    private final String adUnitId;

    protected AdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
