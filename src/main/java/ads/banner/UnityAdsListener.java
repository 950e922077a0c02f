/*
 * Bridges Unity Ads events to the mediation layer for one partner. The chosen constructor fixes
 * rewarded, and each placement callback checks the partner's placement before calling the rewarded
 * or interstitial form of the matching BaseAdListener method. Error finishes and SDK errors both
 * go through reportError, which maps Unity error kinds to mediation error codes.
 */
package ads.banner;

import com.elmelia.ads.lw.BaseAdListener;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.MediationInterstitialListener;
import com.elmelia.ads.lw.MediationRewardVideoListener;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Forwards Unity Ads' callbacks for the partner's placement to the mediation listener of an
 * interstitial or a rewarded request; callbacks for other placements are ignored.
 */
public class UnityAdsListener extends BaseAdListener implements IUnityAdsListener {

    /**
     * Set by the constructor overload and never changed; it decides every branch below.
     */
    public final boolean rewarded;

    public UnityAdsListener(Mediator mediator, Partner partner, MediationRewardVideoListener listener) {
        super(mediator, partner, listener);
        rewarded = true;
    }

    public UnityAdsListener(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        super(mediator, partner, listener);
        rewarded = false;
    }

    private boolean isOwnPlacement(String placementId) {
        // A null placement never matches, even when the partner has none set.
        return placementId != null && placementId.equals(mPartner.getAdPlacement());
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if (!isOwnPlacement(placementId)) {
            return;
        }
        if (rewarded) {
            onRewardedVideoLoaded(mMediator, placementId);
        } else {
            onInterstitialLoaded(mMediator, placementId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (!isOwnPlacement(placementId)) {
            return;
        }
        if (rewarded) {
            onRewardedVideoShown(mMediator, placementId);
        } else {
            onInterstitialShown(mMediator, placementId);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        if (!isOwnPlacement(placementId)) {
            return;
        }
        // An ERROR finish is treated as a failed show through the SHOW_ERROR path and is not
        // reported as a dismissal.
        if (result == UnityAds.FinishState.ERROR) {
            reportError(UnityAds.UnityAdsError.SHOW_ERROR, placementId, true);
            return;
        }
        if (rewarded) {
            // Only a COMPLETED finish reports completion; a SKIPPED finish is still dismissed.
            // Completion always comes before dismissal.
            if (result == UnityAds.FinishState.COMPLETED) {
                onRewardedVideoCompleted(mMediator, placementId);
            }
            onRewardedVideoDismissed(mMediator, placementId);
        } else {
            onInterstitialDismissed(mMediator, placementId);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // The error arrives without a placement, so it is charged to the partner's own placement
        // with no filter. Only SHOW_ERROR counts as a show failure.
        reportError(error, mPartner.getAdPlacement(), error == UnityAds.UnityAdsError.SHOW_ERROR);
    }

    /** A load error is a failed request (NO_FILL, or INVALID_REQUEST for a bad id); a show error is a shown-error. */
    public void reportError(UnityAds.UnityAdsError error, String placementId, boolean isShowError) {
        // For example, INVALID_ARGUMENT becomes INVALID_REQUEST, and any other kind, such as
        // SHOW_ERROR, becomes NO_FILL.
        LVDOConstants.LVDOErrorCode code = error == UnityAds.UnityAdsError.INVALID_ARGUMENT
                ? LVDOConstants.LVDOErrorCode.INVALID_REQUEST : LVDOConstants.LVDOErrorCode.NO_FILL;
        if (rewarded) {
            if (isShowError) {
                onRewardedVideoShownError(mMediator, placementId);
            } else {
                onRewardedVideoFailed(mMediator, placementId, code);
            }
        } else if (isShowError) {
            // On the interstitial path, a show failure goes through onInterstitialFailed with
            // INTERNAL_ERROR instead of the mapped code.
            onInterstitialFailed(mMediator, placementId, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        } else {
            onInterstitialFailed(mMediator, placementId, code);
        }
    }
}
