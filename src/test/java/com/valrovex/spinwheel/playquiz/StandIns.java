package com.valrovex.spinwheel.playquiz;

import com.elmelia.ads.lw.SdkTestSupport;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.adserver.AdServer;
import stubs.backend.Backend;

/** Runs the ad-server stand-in, and the backend once started, around each test. */
public class StandIns extends ExternalResource {

    public static final Path BACKEND_DATA = Paths.get("stubs/backend/data.json");

    public AdServer adServer;
    public Backend backend;

    @Override
    protected void before() throws Exception {
        // each test starts as a new process would: the ad SDK not started, no ad loaded or throttled yet
        SdkTestSupport.resetSdk();
        adServer = SdkTestSupport.startAdServer(Paths.get("stubs/adserver/auction.json"));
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
        SdkTestSupport.stopAdServer(adServer);
    }
}
