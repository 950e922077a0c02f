package com.criteo.publisher;

/** Stand-in for the Criteo SDK's internal banner event (an ad service; see Criteo): what the banner task reports. */
public enum e_2 {
    INVALID, VALID, CLICK
}
