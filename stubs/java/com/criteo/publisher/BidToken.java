package com.criteo.publisher;

import com.criteo.publisher.model.AdUnit;

/** Stand-in for the Criteo Publisher SDK's bid token (an ad service; see Criteo): names the ad unit it was bid for. */
public class BidToken {

    final AdUnit adUnit;

    BidToken(AdUnit adUnit) {
        this.adUnit = adUnit;
    }
}
