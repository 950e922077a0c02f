package com.criteo.publisher;

import android.app.Application;

import com.criteo.publisher.model.AdUnit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Criteo Publisher SDK (an ad service, not reached here): its ads are plain
 * placeholders (stubs.AdPlaceholder). A bid succeeds for an ad unit given to init, unless the unit
 * id contains "no-fill", as the network answers when it has no ad.
 */
public class Criteo {

    /** The price of a bid, in dollars CPM. */
    public static final double BID_PRICE = 1.0;

    private static Criteo instance;
    private final Set<String> adUnitIds = new HashSet<>();

    public static synchronized Criteo init(Application application, String publisherId, List<AdUnit> adUnits) throws CriteoInitException {
        if (publisherId == null || publisherId.isEmpty()) {
            throw new CriteoInitException("Criteo Publisher Id is required");
        }
        instance = new Criteo();
        for (AdUnit adUnit : adUnits) {
            instance.adUnitIds.add(adUnit.getAdUnitId());
        }
        return instance;
    }

    public static synchronized Criteo getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must call Criteo.init() before calling Criteo.getInstance()");
        }
        return instance;
    }

    public BidResponse getBidResponse(AdUnit adUnit) {
        boolean bid = adUnitIds.contains(adUnit.getAdUnitId()) && !adUnit.getAdUnitId().contains("no-fill");
        return bid ? new BidResponse(BID_PRICE, new BidToken(adUnit)) : new BidResponse(0, null);
    }
}
