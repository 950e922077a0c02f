package ads.banner;

/** When true, the house VAST partner plays the SDK's bundled test documents instead of fetching. */
public class AdConfig3 {
    public static boolean testMode;
}
