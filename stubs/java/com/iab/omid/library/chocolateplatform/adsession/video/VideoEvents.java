package com.iab.omid.library.chocolateplatform.adsession.video;

import com.iab.omid.library.chocolateplatform.adsession.AdSession;

/* Stand-in for the Open Measurement SDK build named for this SDK (not served here): a session only records what it is told. */
public class VideoEvents {

    private final AdSession session;

    private VideoEvents(AdSession session) {
        this.session = session;
    }

    public static VideoEvents createVideoEvents(AdSession session) {
        return new VideoEvents(session);
    }

    /**
     * The VAST properties are dropped and only the event name is recorded; the real SDK passes
     * them on to measurement.
     */
    public void loaded(VastProperties properties) {
        session.record("loaded");
    }

    /**
     * The volume is dropped here and only the duration is recorded.
     */
    public void start(float duration, float volume) {
        session.record("start " + duration);
    }

    public void firstQuartile() {
        session.record("firstQuartile");
    }

    public void midpoint() {
        session.record("midpoint");
    }

    public void thirdQuartile() {
        session.record("thirdQuartile");
    }

    public void complete() {
        session.record("complete");
    }

    public void skipped() {
        session.record("skipped");
    }

    public void pause() {
        session.record("pause");
    }

    public void resume() {
        session.record("resume");
    }

    public void volumeChange(float volume) {
        session.record("volume " + volume);
    }

    public void playerStateChange(PlayerState state) {
        session.record("state " + state);
    }
}
