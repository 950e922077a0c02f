package com.criteo.publisher;

/** Stand-in for the Criteo Publisher SDK's bid response (an ad service; see Criteo). */
public class BidResponse {

    private final double price;
    private final BidToken bidToken;

    BidResponse(double price, BidToken bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public boolean isBidSuccess() {
        return bidToken != null;
    }

    public double getPrice() {
        return price;
    }

    public BidToken getBidToken() {
        return bidToken;
    }
}
