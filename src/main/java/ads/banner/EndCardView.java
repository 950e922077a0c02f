/*
 * A black FrameLayout holding a full-size WebView and a Close button at the top end, with a small
 * session state machine. A session starts as ad_session_not_started and moves to
 * ad_session_in_progress on startAd() or show(). Closing, or tapping the web view when
 * dismissOnClick is set, ends it as completed, and release() marks an unfinished session
 * cancelled. Only changeState reports to the listener, so release()'s cancel goes unreported. Most
 * setters only store flags; setSkippable also shows or hides the close button.
 */
package ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Plays a VPAID ad, or shows an end card, in the VPAID player page (assets/vpaid_player.html).
 * Its session runs from startAd()/show() until the user closes it, and each change of state is
 * reported to the EndCardListener. A tap on the card is a click-through.
 */
public class EndCardView extends FrameLayout {

    public interface EndCardListener {
        void onVPAIDAdStateChanged(AdSessionConfig.AdSessionState state);
    }

    public final WebView webView;
    public final Button closeButton;
    public EndCardListener listener;
    public View.OnClickListener clickListener;
    public AdSessionConfig.AdSessionState state = AdSessionConfig.AdSessionState.ad_session_not_started;
    public String adData;
    public String clickUrl;
    public boolean skippable = true;
    public boolean muted;
    public boolean debugEnabled;
    public boolean dismissOnClick;
    public boolean showReplayButton;
    public boolean paused;

    public EndCardView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A tap first notifies clickListener with this view as the source, then ends the session
        // if dismissOnClick is set.
        webView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(EndCardView.this);
                }
                if (dismissOnClick) {
                    finish(AdSessionConfig.AdSessionState.completed);
                }
            }
        });
        closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(AdSessionConfig.AdSessionState.completed);
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setListeners(EndCardListener listener, View.OnClickListener clickListener) {
        setup(listener, clickListener);
    }

    public void setup(EndCardListener listener, View.OnClickListener clickListener) {
        this.listener = listener;
        this.clickListener = clickListener;
        // The click listener is also handed to VpaidPlayer together with the web view.
        VpaidPlayer.configure(webView, clickListener);
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
        // GONE rather than INVISIBLE, so a hidden close button takes up no space.
        closeButton.setVisibility(skippable ? VISIBLE : GONE);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setShowCloseButton(boolean show) {
        setSkippable(show);
    }

    public void setShowReplayButton(boolean showReplayButton) {
        this.showReplayButton = showReplayButton;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /** The VAST document whose VPAID creative the player runs. */
    public void loadAdData(String vastXml) {
        this.adData = vastXml;
    }

    public void startAd() {
        // There is no guard here, so calling this again reports in progress again, even after the
        // session has ended.
        changeState(AdSessionConfig.AdSessionState.ad_session_in_progress);
    }

    public void show() {
        startAd();
    }

    public void pause() {
        paused = true;
        webView.onPause();
    }

    public void onPause() {
        pause();
    }

    public void resume() {
        paused = false;
        webView.onResume();
    }

    public void release() {
        webView.destroy();
        // An in-progress session becomes cancelled without any listener call.
        if (state == AdSessionConfig.AdSessionState.ad_session_in_progress) {
            state = AdSessionConfig.AdSessionState.cancelled;
        }
    }

    public AdSessionConfig.AdSessionState getState() {
        return state;
    }

    private void finish(AdSessionConfig.AdSessionState end) {
        // Only an in-progress session ends, so a second close, or a close before startAd, reports
        // nothing.
        if (state == AdSessionConfig.AdSessionState.ad_session_in_progress) {
            changeState(end);
        }
    }

    private void changeState(AdSessionConfig.AdSessionState newState) {
        state = newState;
        if (listener != null) {
            listener.onVPAIDAdStateChanged(newState);
        }
    }
}
