package ads.banner;

import com.google.android.gms.ads.AdListener;

/** Listener of a Google interstitial prefetch; callers override what they need. */
public class PrefetchInterstitialListener extends AdListener {
}
