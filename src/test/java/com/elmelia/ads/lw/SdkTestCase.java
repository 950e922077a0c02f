package com.elmelia.ads.lw;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.adserver.AdServer;

/**
 * An SDK test, run as a new process would run it: the SDK reset and an activity to show ads in; the
 * ad-server stand-in runs from when the test starts it until the test ends.
 */
public abstract class SdkTestCase {

    static final Path AUCTION_DATA = Paths.get("stubs/adserver/auction.json");

    protected Activity activity;
    protected AdServer adServer;
    /** What reaches the caller's listener, in order. */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startAsANewProcess() throws Exception {
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopAdServer() {
        if (adServer != null) {
            SdkTestSupport.stopAdServer(adServer);
        }
    }

    /** Starts the ad-server stand-in with the data file. */
    protected void startAdServer(Path data) throws Exception {
        adServer = SdkTestSupport.startAdServer(data);
    }

    /** Starts the ad-server stand-in with the data file, and initializes the SDK with the app key. */
    protected void startAdServer(Path data, String appKey) throws Exception {
        startAdServer(data);
        SdkTestSupport.init(activity, appKey);
    }
}
