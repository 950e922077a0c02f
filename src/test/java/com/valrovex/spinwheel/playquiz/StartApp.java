/*
 * This test starts the backend on Backend.PORT and the ad server from its auction file, then
 * passes the ad server's config URL to the app through a system property. It prints which services
 * are in use and empties target/screens. It then launches the app, performs the -Dsteps actions
 * and reports the activity left waiting. Both servers are stopped in finally, even if launching or
 * a step throws.
 */
package com.valrovex.spinwheel.playquiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;

import stubs.adserver.AdServer;
import stubs.backend.Backend;

/**
 * The start command (see README): starts the backend and ad-server stand-ins, then runs the app
 * from its launcher activity until it waits for input; -Dsteps="..." then acts as the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Backend backend = new Backend(Paths.get("stubs/backend/data.json")).start(Backend.PORT);
        // The ad server is started with port 0, and its address is read back through configUrl()
        // rather than assumed.
        AdServer adServer = new AdServer(Paths.get("stubs/adserver/auction.json")).start(0);
        // The property is set before launch, so it is already in place when the app starts.
        System.setProperty("chocolate.config.url", adServer.configUrl());
        System.out.println("Stand-ins in use: backend http://127.0.0.1:" + Backend.PORT + "/ (stubs/backend/data.json),"
                + " ad server " + adServer.configUrl() + " (stubs/adserver/auction.json), Firebase Remote Config, Firebase Auth,"
                + " Google Mobile Ads, KProgressHUD, BlurredGridMenu, LuckyWheel (stubs/java)");
        deleteScreens(new java.io.File("target/screens"));
        try {
            AppDriver driver = new AppDriver(System.out).launch().settle(60);
            // Without -Dsteps, perform gets an empty string.
            String steps = System.getProperty("steps", "");
            driver.perform(steps);
            System.out.println("== waiting for input on " + driver.current().getClass().getSimpleName());
        } finally {
            adServer.stop();
            backend.stop();
        }
    }

    private static void deleteScreens(java.io.File dir) {
        // listFiles gives null when the folder does not exist, and the loop guard then skips it.
        // Only entries directly inside are deleted; a non-empty subfolder fails to delete and is
        // left.
        java.io.File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
