package com.iab.omid.library.chocolateplatform.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Open Measurement SDK build named for this SDK (not served here): a session only records what it is told. */
public class AdSession {

    public final List<String> events = new ArrayList<>();
    public View adView;

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void record(String event) {
        events.add(event);
    }

    public void start() {
        record("start");
    }

    public void finish() {
        record("finish");
    }

    public void registerAdView(View view) {
        adView = view;
    }

    public void addFriendlyObstruction(View view) {
    }
}
