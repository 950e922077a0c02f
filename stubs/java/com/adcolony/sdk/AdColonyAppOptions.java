package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for AdColony's app options (an ad service; see AdColony). */
public class AdColonyAppOptions {

    boolean testMode;
    String userId;
    final Map<String, Boolean> options = new HashMap<>();

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        testMode = enabled;
        return this;
    }

    public AdColonyAppOptions setUserID(String id) {
        userId = id;
        return this;
    }

    public AdColonyAppOptions setOption(String name, boolean value) {
        options.put(name, value);
        return this;
    }
}
