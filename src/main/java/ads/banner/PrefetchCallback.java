package ads.banner;

import com.vungle.warren.LoadAdCallback;

/**
 * Vungle's load callback for a prefetch of one ad type: whether the ad loads or not, onComplete
 * runs so that the next prefetch goes on.
 */
public class PrefetchCallback implements LoadAdCallback {

    public final String adType;

    public PrefetchCallback(String adType) {
        this.adType = adType;
    }

    public void onComplete() {
    }

    @Override
    public void onAdLoad(String placementId) {
        onComplete();
    }

    @Override
    public void onError(String placementId, Throwable throwable) {
        onComplete();
    }
}
