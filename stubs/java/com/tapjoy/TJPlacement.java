package com.tapjoy;

import stubs.AdPlaceholder;

/**
 * Stand-in for Tapjoy's placement (an ad service; see Tapjoy): content is available unless the
 * placement name contains "no-fill"; shown content is a placeholder, closing it ends its video.
 */
public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public TJPlacementListener getListener() {
        return listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        AdPlaceholder.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(0, "Tapjoy is not connected"));
                return;
            }
            contentAvailable = !name.contains("no-fill");
            listener.onRequestSuccess(this);
            if (contentAvailable) {
                contentReady = true;
                listener.onContentReady(this);
            }
        });
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        AdPlaceholder.showFullScreen(Tapjoy.activity, "Tapjoy " + name, null, () -> {
            if (videoListener != null) {
                videoListener.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
        listener.onContentShow(this);
        // onVideoError is never called here: the video counts as started at once and completes
        // only on close, with no playback that could fail.
        if (videoListener != null) {
            videoListener.onVideoStart(this);
        }
    }
}
