package com.criteo.publisher.model;

/** Stand-in for the Criteo SDK's internal bid slot (an ad service; see Criteo): its display URL and whether it is valid. */
public class j {

    private final String displayUrl;
    private final boolean valid;

    public j(String displayUrl, boolean valid) {
        this.displayUrl = displayUrl;
        this.valid = valid;
    }

    public String h() {
        return displayUrl;
    }

    public boolean j() {
        return valid;
    }
}
