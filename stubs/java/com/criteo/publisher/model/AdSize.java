package com.criteo.publisher.model;

/** Stand-in for the Criteo Publisher SDK's banner size (an ad service; see com.criteo.publisher.Criteo). */
public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
