package com.criteo.publisher;

import android.content.Context;
import android.webkit.WebView;

import com.criteo.publisher.model.BannerAdUnit;

import stubs.AdPlaceholder;

/** Stand-in for the Criteo Publisher SDK's banner view, a WebView (an ad service; see Criteo). */
public class CriteoBannerView extends WebView {

    private final BannerAdUnit adUnit;
    private CriteoBannerAdListener listener;

    public CriteoBannerView(Context context, BannerAdUnit adUnit) {
        super(context);
        this.adUnit = adUnit;
    }

    public void setCriteoBannerAdListener(CriteoBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(BidToken bidToken) {
        AdPlaceholder.post(() -> {
            if (bidToken == null || !bidToken.adUnit.getAdUnitId().equals(adUnit.getAdUnitId())) {
                listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
                return;
            }
            removeAllViews();
            android.view.View banner = AdPlaceholder.banner(getContext(), "Criteo " + adUnit.getAdUnitId());
            // A click only reports to the listener and opens nothing, whereas a real banner click
            // opens the ad's landing page.
            banner.setOnClickListener(v -> {
                listener.onAdClicked();
                listener.onAdLeftApplication();
            });
            addView(banner);
            listener.onAdReceived(this);
        });
    }
}
