/*
 * Adapts the PrerollAdListener interface to BaseAdListener. Each preroll event goes to the
 * BaseAdListener method of the same name, with the stored mediator added as the first argument.
 */
package ads.banner;

import android.view.View;

import com.elmelia.ads.lw.BaseAdListener;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.MediationPrerollVideoListener;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;
import com.elmelia.ads.lw.PrerollAdListener;

/** Forwards a preroll player's events to the preroll mediation listener for its mediator. */
public class PrerollCallback extends BaseAdListener implements PrerollAdListener {

    /**
     * All three arguments go to BaseAdListener, and each forwarder below passes on its inherited
     * mMediator field.
     */
    public PrerollCallback(Mediator mediator, Partner partner, MediationPrerollVideoListener listener) {
        super(mediator, partner, listener);
    }

    @Override
    public void onPrerollAdLoaded(View view) {
        onPrerollAdLoaded(mMediator, view);
    }

    @Override
    public void onPrerollAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
        onPrerollAdFailed(mMediator, view, errorCode);
    }

    @Override
    public void onPrerollAdShown(View view) {
        onPrerollAdShown(mMediator, view);
    }

    @Override
    public void onPrerollAdShownError(View view) {
        // The player reports a show error without a code, so every show error is forwarded as
        // VIDEO_PLAYBACK_ERROR.
        onPrerollAdShownError(mMediator, view, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void onPrerollAdClicked(View view) {
        onPrerollAdClicked(mMediator, view);
    }

    @Override
    public void onPrerollAdCompleted(View view) {
        onPrerollAdCompleted(mMediator, view);
    }
}
