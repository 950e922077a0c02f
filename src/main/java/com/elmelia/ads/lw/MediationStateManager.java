/*
 * Tracks which partner and ad type pairs have a request running, as one shared set of string keys.
 * Checks and changes go through synchronized methods on the class, so all threads share one view.
 * The bulk clear releases each mediator's flag by its request key.
 */
package com.elmelia.ads.lw;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ads.banner.MediationUtils;

/**
 * Process-wide flags for the requests in progress, one per partner and ad type.
 */
public class MediationStateManager {

    private static final Set<String> inProgress = new HashSet<>();

    private static String key(String partnerName, String adType) {
        // For example, partner "google" and type "banner" become "google|banner".
        return partnerName + "|" + adType;
    }

    public static synchronized boolean isAdRequestInProgress(String partnerName, String adType) {
        return inProgress.contains(key(partnerName, adType));
    }

    public static synchronized void setAdRequestInProgress(String partnerName, String adType, boolean value) {
        // Setting a flag twice leaves one entry, and clearing an absent key does nothing, so flags
        // are not counted.
        if (value) {
            inProgress.add(key(partnerName, adType));
        } else {
            inProgress.remove(key(partnerName, adType));
        }
    }

    public static void clearAdRequestInProgress(List<Mediator> mediators, String adType) {
        for (Mediator mediator : mediators) {
            setAdRequestInProgress(MediationUtils.adRequestKey(mediator), adType, false);
        }
    }
}
