package ads.banner;

import com.vungle.warren.InitCallback;

/** Vungle's init callback for a start that nothing waits on; a subclass overrides onSuccess to go on from there. */
public class VungleInitCallback implements InitCallback {

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onAutoCacheAdAvailable(String placementId) {
    }
}
