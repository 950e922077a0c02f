/*
 * Serves as the IUnityAdsListener during Unity Ads start-up. Each of its four callbacks writes one
 * debug line with its arguments under TAG and changes no state, so no mediator hears of events
 * seen here.
 */
package ads.banner;

import com.elmelia.ads.lw.ElmeliaLogger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/** Unity Ads' listener while it starts (nothing is shown yet): it only logs. */
public class UnityAdsInitListener implements IUnityAdsListener {

    public static final String TAG = "UnityAdsInitListener";

    @Override
    public void onUnityAdsReady(String placementId) {
        ElmeliaLogger.d(TAG, "onUnityAdsReady: " + placementId);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        ElmeliaLogger.d(TAG, "onUnityAdsStart: " + placementId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        ElmeliaLogger.d(TAG, "onUnityAdsFinish: " + placementId + " " + result);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // Errors are also only logged at debug level and are not reported as failures.
        ElmeliaLogger.d(TAG, "onUnityAdsError: " + error + " " + message);
    }
}
