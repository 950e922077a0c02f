/*
 * Each event is forwarded to the inherited native-ad reporter, but only when a banner mediation
 * listener was supplied.
 */
package ads.banner;

import android.view.View;

import com.elmelia.ads.lw.BaseAdListener;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.MediationBannerListener;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

/** Events of a house (VAST) in-view ad, reported to the banner mediation listener when there is one. */
public class BannerAdListener extends BaseAdListener {

    /**
     * Without a banner listener, every method below does nothing unless a subclass overrides it.
     */
    public BannerAdListener() {
        super(null, null, (MediationBannerListener) null);
    }

    public BannerAdListener(Mediator mediator, Partner partner, MediationBannerListener listener) {
        super(mediator, partner, listener);
    }

    /**
     * The listener is checked on each call, so an instance built with a null listener stays
     * silent.
     */
    public void onAdLoaded(View view) {
        if (mMediationBannerListener != null) {
            onNativeLoaded(view);
        }
    }

    public void onAdClicked(View view) {
        if (mMediationBannerListener != null) {
            onNativeAdClicked(view);
        }
    }

    public void onAdClosed(View view) {
        if (mMediationBannerListener != null) {
            onNativeAdClosed(view);
        }
    }

    public void onAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
        if (mMediationBannerListener != null) {
            onNativeAdFailed(view, errorCode);
        }
    }

    /**
     * A completed ad is reported the same way as a closed one.
     */
    public void onAdCompleted(View view) {
        onAdClosed(view);
    }
}
