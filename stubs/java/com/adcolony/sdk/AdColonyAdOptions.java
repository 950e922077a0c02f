package com.adcolony.sdk;

/** Stand-in for AdColony's ad options (an ad service; see AdColony). */
public class AdColonyAdOptions {

    AdColonyUserMetadata userMetadata;

    public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata metadata) {
        userMetadata = metadata;
        return this;
    }
}
