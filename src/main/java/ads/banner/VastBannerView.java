/*
 * Fetches an ad description and shows it in this banner as either a video player or an end card,
 * then pauses or resumes that content as the view's visibility changes. loadAd starts a fetch
 * whose success marks the ad loaded and picks the display path. Attaching to a window then builds
 * the chosen child and adds it. Each layout registers the view for scroll changes on its parent's
 * tree observer. Scroll and window-focus events resume the content while the view is shown and
 * more than half displayed, and pause it otherwise.
 */
package ads.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.VASTXmlParser;

@SuppressLint({"NewApi", "ViewConstructor"})
public class VastBannerView extends RelativeLayout implements ViewTreeObserver.OnScrollChangedListener, EndCardView.EndCardListener {
    // Set when a fetch succeeds and cleared on close, failure or destroyView; play, scroll and
    // focus handling do nothing to the content while it is false.
    public boolean adLoaded;
    // Keeps addScrollListener from registering more than once per window; onDetachedFromWindow
    // resets it.
    public boolean scrollListenerAdded;
    public VastPlayerView videoPlayer;
    public EndCardView endCardView;

    public VastFetcher loader;
    public VASTXmlParser vastParser;
    // The first playVastAd starts at position 0 and sets this; later calls rebuild the player at
    // its current position instead.
    public boolean vastStarted;
    // Wraps adListener with null checks and is handed to the player, the end-card click handler
    // and the end-card state callback, so close and failure also clear adLoaded.
    public BannerAdListener adListener, internalListener = new BannerAdListener() {
        @Override
        public void onAdLoaded(View view) {
            if (adListener != null) {
                adListener.onAdLoaded(view);
            }
        }

        @Override
        public void onAdClicked(View view) {
            if (adListener != null) {
                adListener.onAdClicked(view);
            }
        }

        @Override
        public void onAdClosed(View view) {
            if (adListener != null) {
                adListener.onAdClosed(view);
            }
            adLoaded = false;
        }

        @Override
        public void onAdFailed(View view, LVDOConstants.LVDOErrorCode lvdoErrorCode) {
            // A failure while clearing children is only logged, so the caller is still told the ad
            // failed.
            try {
                removeAllViews();
            } catch (Throwable e) {
                ChocolateLogger.e("ChocolateNativeAd", "onBannerLoadAdFailed", e);
            }
            if (adListener != null) {
                adListener.onAdFailed(view, lvdoErrorCode);
            }
            adLoaded = false;
        }
    };
    public boolean showingEndCard;
    public String clickUrl;

    // Each layout pass calls addScrollListener, which does nothing once a listener is registered,
    // so only the first layout with a parent takes effect.
    public VastBannerView(Activity activity, LVDOAdSize lvdoAdSize) {
        super(activity);
        initLayout();

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                addScrollListener(v);
            }
        });
    }

    // Each call replaces adListener and creates a new fetcher. The fetch callbacks read the
    // adListener field, not the parameter, so a later loadAd changes who hears about an earlier
    // fetch.
    public void loadAd(String decodedVastUrl, final BannerAdListener adListener, final AdTrackingListener trackingListener) {
        this.adListener = adListener;

        loader = new VastFetcher(getContext(), "inview", new VastFetcher.FetchListener() {
            @Override
            public void onSuccess(VASTXmlParser parser) {
                adLoaded = true;

                // The vpaid flag picks the display path for the rest of this view's life. When
                // set, the ad is shown as an end card that uses vpaidData as its click URL, and
                // vastParser stays unset. Otherwise the parser is kept for the video player.
                showingEndCard = parser.vpaid;
                if (showingEndCard) {
                    clickUrl = parser.vpaidData;
                } else {
                    vastParser = parser;
                }
                // Priority and price reach the tracking listener before onAdLoaded is sent.
                trackingListener.onPriorityParsed(parser.getPriorityLevel());
                trackingListener.onPriceParsed(parser.getPrice());
                VastBannerView.this.adListener.onAdLoaded(VastBannerView.this);
            }

            @Override
            public void onError(LVDOConstants.LVDOErrorCode errorCode) {
                VastBannerView.this.adListener.onAdFailed(VastBannerView.this, errorCode);
            }
        });
        // In test mode a fixed string is loaded in place of the given URL.
        loader.load(BuildConfig.TEST_MODE ? "test vast 4" : decodedVastUrl);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    // When an end card exists it takes precedence over any video player. pauseAd calls onPause or
    // handlePause, while stopAd calls pause or pauseVideo.
    public void pauseAd() {
        if (endCardView != null) {
            endCardView.onPause();
        } else if (videoPlayer != null) {
            videoPlayer.handlePause();
        }
    }

    public void stopAd() {
        if (endCardView != null) {
            endCardView.pause();
        } else if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
    }

    public final void initLayout() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
    }

    // Does nothing until the ad is loaded. Example: a player at position 12000 is replaced by a
    // new player that starts at 12000.
    public final void playVastAd() {
        if (adLoaded && !vastStarted) {
            ChocolateLogger.d("ChocolateNativeAd", "playVASTAd; calling playVastAdFromPosition");
            vastStarted = true;
            playVastAdFromPosition(0);
        } else if (adLoaded && videoPlayer != null) {
            ChocolateLogger.d("ChocolateNativeAd", "playVASTAd; resuming");
            playVastAdFromPosition(videoPlayer.getCurrentPosition());
        }
    }

    // Builds a new end card on every call and replaces all children. This view, which implements
    // EndCardView.EndCardListener, is passed in, so state changes arrive at onVPAIDAdStateChanged
    // and clicks go through internalListener.
    public final void showEndCard() {
        endCardView = new EndCardView(getContext());
        endCardView.setup(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internalListener.onAdClicked(VastBannerView.this);
            }
        });
        endCardView.setDismissOnClick(false);
        endCardView.setShowCloseButton(true);
        endCardView.setShowReplayButton(false);
        endCardView.setClickUrl(clickUrl);
        removeAllViews();
        addView(endCardView);
        endCardView.show();
    }

    // The end card is paused only while its session is in progress, and the video only while it is
    // playing. Exceptions are logged rather than thrown, because this runs from scroll and focus
    // callbacks.
    public final void pauseActiveVideo() {
        try {
            if (showingEndCard) {
                if (endCardView != null && endCardView.getState() == AdSessionConfig.AdSessionState.ad_session_in_progress) {
                    endCardView.pause();
                }
            } else {
                if (videoPlayer != null && videoPlayer.isVideoPlaying()) {
                    videoPlayer.pauseVideo();
                }
            }
        } catch (Exception e) {
            ChocolateLogger.e("ChocolateNativeAd", "pauseActiveVideo", e);
        }
    }

    // Unlike pausing, the video path resumes without checking the player's state.
    public final void resumeActiveVideo() {
        try {
            if (showingEndCard) {
                if (endCardView != null && endCardView.getState() == AdSessionConfig.AdSessionState.ad_session_in_progress) {
                    endCardView.resume();
                }
            } else {
                if (videoPlayer != null) {
                    videoPlayer.resumeVideo();
                }
            }
        } catch (Exception e) {
            ChocolateLogger.e("ChocolateNativeAd", "resumeActiveVideo", e);
        }
    }

    // adLoaded is cleared first so that later scroll or focus events no longer resume the content.
    // Children stay attached and the fetcher is not cancelled here.
    public void destroyView() {
        ChocolateLogger.d("ChocolateNativeAd", "destroyView");
        adLoaded = false;
        try {
            if (endCardView != null) {
                endCardView.release();
            }
            if (videoPlayer != null) {
                videoPlayer.cleanup();
            }
        } catch (Exception e) {
            ChocolateLogger.e("ChocolateNativeAd", "destroyView", e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        ChocolateLogger.d("ChocolateNativeAd", "onAttachedToWindow (top level) this: " + this);
        super.onAttachedToWindow();

        // Every attach rebuilds the content, so reattaching a video ad restarts it at the player's
        // current position through playVastAd's second branch. Any throwable is reported as
        // INTERNAL_ERROR.
        try {
            if (showingEndCard) {
                showEndCard();
            } else {
                playVastAd();
            }
        } catch (Throwable t) {
            ChocolateLogger.e("ChocolateNativeAd", "onAttachedToWindow (top level) FAILED: " + t);
            if (adListener != null) {
                adListener.onAdFailed(this, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        ChocolateLogger.d("ChocolateNativeAd", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Asks the fetcher to cancel, so a fetch still pending after detach is stopped.
        if (loader != null) {
            loader.cancel(true);
        }
        // The scroll listener goes with the window; a layout in a new window adds it again.
        if (scrollListenerAdded) {
            scrollListenerAdded = false;
            getViewTreeObserver().removeOnScrollChangedListener(this);
        }
    }

    @Override
    public void onScrollChanged() {
        try {
            // The test is strictly greater than 50. At exactly 50 the content pauses, and at 51 it
            // resumes if the view is shown.
            float viewDisplayPercentage = LVDOAdUtil.getViewDisplayPercentage(this, LVDOAdUtil.getViewParent(this));
            if (isShown() && viewDisplayPercentage > 50) {
                if (adLoaded) {
                    resumeActiveVideo();
                }
            } else {
                if (adLoaded) {
                    pauseActiveVideo();
                }
            }
        } catch (Exception e) {
            ChocolateLogger.e("ChocolateNativeAd", "Exception in Scrolling : " + e);
        }
    }

    @Override
    public void onVPAIDAdStateChanged(AdSessionConfig.AdSessionState adState) {
        ChocolateLogger.d("ChocolateNativeAd", "onVPAIDAdStateChanged. adState: " + adState.name());
        // Only cancelled, completed and error close the ad; every other state is only logged.
        switch (adState) {
            case cancelled:
            case completed:
            case error:
                internalListener.onAdClosed(this);
                break;
        }
    }

    // Expects vastParser to be set, which happens only on the video path. The old player's
    // children are removed before a fresh player replaces every child of this view.
    public final void playVastAdFromPosition(long startPos) {
        if (videoPlayer != null) {
            videoPlayer.removeAllViews();
        }

        ChocolateLogger.d("ChocolateNativeAd", "playVastAdFromPosition");
        videoPlayer = new VastPlayerView(getContext(), vastParser, "inview");
        videoPlayer.setBannerView(this);
        videoPlayer.setBannerListener(internalListener);
        removeAllViews();
        addView(videoPlayer);
        videoPlayer.playVastVideo(startPos);
    }

    public final void addScrollListener(View v) {
        if (v != null) {
            View viewParent = LVDOAdUtil.getViewParent(v);
            // Registration happens only when a parent exists, so a layout before the view has a
            // parent leaves the flag false and a later layout tries again.
            if (viewParent != null && !scrollListenerAdded) {
                scrollListenerAdded = true;
                viewParent.getViewTreeObserver().addOnScrollChangedListener(this);
                ChocolateLogger.d("ChocolateNativeAd", "added scroll changed wrappedBannerAdListener");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        ChocolateLogger.d("ChocolateNativeAd", "onWindowFocusChanged..." + hasWindowFocus);
        // On regaining focus a loaded ad resumes only under the same visibility test used for
        // scrolling. On losing focus it always pauses.
        if (hasWindowFocus) {
            // Unlike onScrollChanged, resuming here also requires the parent to be non-null before
            // the display percentage is computed.
            View viewParent = LVDOAdUtil.getViewParent(this);
            if (adLoaded && viewParent != null && isShown() && LVDOAdUtil.getViewDisplayPercentage(this, viewParent) > 50) {
                ChocolateLogger.d("ChocolateNativeAd", "onWindowFocusChanged more than 50%; should resume");
                resumeActiveVideo();
            }
        } else if (!hasWindowFocus) {
            ChocolateLogger.d("ChocolateNativeAd", "onWindowFocusChanged; lost focus, should pause");
            pauseActiveVideo();
        }
        // The superclass is notified only after pausing or resuming.
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
