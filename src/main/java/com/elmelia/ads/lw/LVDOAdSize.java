package com.elmelia.ads.lw;

/**
 * An ad size in dp. toString() gives "WxH", the form the config request and the caches use.
 */
public class LVDOAdSize {

    public static final LVDOAdSize MEDIUM_RECT_300_250 = new LVDOAdSize(300, 250);
    public static final LVDOAdSize PREROLL_320_480 = new LVDOAdSize(320, 480);
    public static final LVDOAdSize FULLSCREEN_INTERSTITIAL = new LVDOAdSize(320, 480);
    public static final LVDOAdSize FULLSCREEN_REWARDED = new LVDOAdSize(320, 480);

    private final int width;
    private final int height;

    public LVDOAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
