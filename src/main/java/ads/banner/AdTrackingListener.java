package ads.banner;

/** Receives the price and priority a VAST document carries. */
public interface AdTrackingListener {
    void onPriceParsed(float price);

    void onPriorityParsed(int level);
}
