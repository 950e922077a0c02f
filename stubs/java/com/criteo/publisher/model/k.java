package com.criteo.publisher.model;

/** Stand-in for the Criteo SDK's internal token value (an ad service; see Criteo): its display URL. */
public class k {

    private final String displayUrl;

    public k(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public String c() {
        return displayUrl;
    }
}
