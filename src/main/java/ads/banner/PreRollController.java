/*
 * Wraps a parsed VAST response as a house preroll. loadAd builds a VastPlayerView and routes its
 * events to the VastMediator's preroll listener, and showAd puts the player into the publisher's
 * container and starts playback. pause, resume and destroy pass lifecycle calls to the player.
 * loadAd must run before showAd, which uses the player without a check.
 */
package ads.banner;

import android.view.View;

import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.PreRollVideoAd;
import com.elmelia.ads.lw.PrerollAdListener;
import com.elmelia.ads.lw.VASTXmlParser;

/** A loaded house (VAST) preroll: a VastPlayerView whose events go to the mediator's listener. */
public class PreRollController {

    public final VastMediator mediator;
    public VastPlayerView player;

    public PreRollController(VastMediator mediator) {
        this.mediator = mediator;
    }

    public void loadAd(VASTXmlParser parser) {
        player = new VastPlayerView(mediator.mContext, parser, "preroll");
        // Every player event is relayed with the mediator as its source. A show error is reported
        // as VIDEO_PLAYBACK_ERROR because the player's callback carries no code.
        player.setAdListener(new PrerollAdListener() {
            @Override
            public void onPrerollAdLoaded(View view) {
                mediator.mPrerollVideoListener.onPrerollAdLoaded(mediator, view);
            }

            @Override
            public void onPrerollAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
                mediator.mPrerollVideoListener.onPrerollAdFailed(mediator, view, errorCode);
            }

            @Override
            public void onPrerollAdShown(View view) {
                mediator.mPrerollVideoListener.onPrerollAdShown(mediator, view);
            }

            @Override
            public void onPrerollAdShownError(View view) {
                mediator.mPrerollVideoListener.onPrerollAdShownError(mediator, view, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
            }

            @Override
            public void onPrerollAdClicked(View view) {
                mediator.mPrerollVideoListener.onPrerollAdClicked(mediator, view);
            }

            @Override
            public void onPrerollAdCompleted(View view) {
                mediator.mPrerollVideoListener.onPrerollAdCompleted(mediator, view);
            }
        });
        // Price and priority are stored on the mediator before its load is announced below.
        mediator.onPriceParsed(parser.getPrice());
        mediator.onPriorityParsed(parser.getPriorityLevel());
        // The load is reported right after the player is built, before any video plays. If the
        // player's own onPrerollAdLoaded fires as well, a second load is reported.
        mediator.mPrerollVideoListener.onPrerollAdLoaded(mediator, player);
    }

    public boolean isAdLoaded() {
        return player != null;
    }

    public void showAd(PreRollVideoAd container) {
        // The container is emptied first, so this player is the only view in it.
        container.removeAllViews();
        container.addView(player);
        // Playback starts from position 0.
        player.playVastVideo(0L);
    }

    public void pause() {
        if (player != null) {
            player.handlePause();
        }
    }

    public void resume() {
        if (player != null) {
            player.handleResume();
        }
    }

    public void destroy() {
        if (player != null) {
            player.cleanup();
            // Nulling the player makes isAdLoaded false and turns later pause and resume calls
            // into no-ops.
            player = null;
        }
    }
}
