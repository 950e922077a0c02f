package com.criteo.publisher.model;

/** Stand-in for the Criteo SDK's internal interstitial state (an ad service; see Criteo): its content, loaded or failed. */
public class m {

    public String content;
    public boolean loaded;
    public boolean failed;

    /** Keeps the downloaded content. */
    public void a(String content) {
        this.content = content;
    }

    /** The download failed. */
    public void e() {
        failed = true;
        loaded = false;
    }

    /** The content is ready to show. */
    public void f() {
        loaded = true;
        failed = false;
    }
}
