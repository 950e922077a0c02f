/*
 * Sizes a TextureView so the video keeps its aspect ratio inside the space the measure specs
 * allow, shrinking one side as needed. setVideoSize stores the ratio and asks for a new layout.
 * Every measure pass then reports its final size to the optional listener.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.view.TextureView;

/** A video surface that keeps the video's aspect ratio within the space it is given, and reports the size it takes. */
public class VideoAspectRatioView extends TextureView {

    public interface OnMeasureCompletionListener {
        void onMeasureCompleted(int videoViewWidth, int videoViewHeight);
    }

    private int videoWidth;
    private int videoHeight;
    private OnMeasureCompletionListener onMeasureCompletionListener;

    public VideoAspectRatioView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Triggers a new measure pass so the new ratio takes effect.
        requestLayout();
    }

    public void setOnMeasureCompletionListener(OnMeasureCompletionListener listener) {
        onMeasureCompletionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While no video size is known both are 0, so each side takes the spec's size, or 0 when
        // the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplied ratio test: if the video is relatively wider than the space, height
            // shrinks; otherwise width shrinks. For example, a 1920x1080 video in 1080x1920 space
            // gives 1920*1920 > 1080*1080, so height = 1080*1080/1920 = 607.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
        if (onMeasureCompletionListener != null) {
            // Runs on every measure pass, with the size just set.
            onMeasureCompletionListener.onMeasureCompleted(width, height);
        }
    }
}
