package com.valrovex.spinwheel.playquiz;

import com.elmelia.ads.lw.MediationStateManager;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import ads.banner.InternalRewardedAd;
import stubs.adserver.AdServer;
import stubs.backend.Backend;

/** Runs the ad-server stand-in, and the backend once started, around each test. */
public class StandIns extends ExternalResource {

    public static final Path BACKEND_DATA = Paths.get("stubs/backend/data.json");

    public AdServer adServer;
    public Backend backend;

    @Override
    protected void before() throws IOException {
        adServer = new AdServer(Paths.get("stubs/adserver/auction.json")).start(0);
        System.setProperty("chocolate.config.url", adServer.configUrl());
        // each test starts as a new process would: no rewarded ad loaded or throttled yet
        InternalRewardedAd.lastRequestTime = 0;
        InternalRewardedAd.cachedAd = null;
        MediationStateManager.setAdRequestInProgress("google", "rewardvideo", false);
    }

    public Backend startBackend(Path data) throws IOException {
        backend = new Backend(data).start(Backend.PORT);
        return backend;
    }

    /** A copy of the backend's data file with one text replaced. */
    public static Path backendDataWith(String text, String replacement) throws IOException {
        Path data = Files.createTempFile("backend", ".json");
        Files.writeString(data, Files.readString(BACKEND_DATA).replace(text, replacement));
        return data;
    }

    @Override
    protected void after() {
        if (backend != null) {
            backend.stop();
        }
        adServer.stop();
        System.clearProperty("chocolate.config.url");
    }
}
