/*
 * Builds an ad container view inside this layout, asks the IMA loader for ads at the given tag URL
 * and, once an AdsManager arrives, routes its events to the listener callbacks. Loader errors and
 * manager errors both go through notifyAdFailed, which sets adFailed so that later start and
 * completion events log an error instead of reporting success. The event handler and the focus
 * handling share adPlaying and pausedByFocus. setPrerollListener must be called before any event
 * arrives, because each callback uses listener without a null check.
 */
package ads.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.ElmeliaLogger;
import com.elmelia.ads.lw.PrerollAdListener;

/**
 * Plays a preroll video ad loaded from an IMA ad tag URL inside this layout
 * and reports its progress to a {@link PrerollAdListener}.
 */
@SuppressLint("ViewConstructor")
public class GoogleVideoController extends RelativeLayout {

    public ImaSdkFactory sdkFactory;
	public AdsLoader adsLoader;
	public AdsManager adsManager;
	public boolean adFailed = false;
	public String adTagUrl;
	public boolean adPlaying;
	public boolean pausedByFocus = false;
	
	public PrerollAdListener listener;
	
	public ViewGroup adContainer;
	public Activity activity;
	
	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException. The
	 * container is created before the loader so that requestAds has a view to attach.
	 */
	public GoogleVideoController(Context context, String adTagUrl) {
		super(context);
		
		this.adTagUrl = adTagUrl;
		this.activity = (Activity)context;
		
		createAdContainer();
		
		initAdsLoader();
	}

	public final void initAdsLoader() {
        sdkFactory = ImaSdkFactory.getInstance();
        adsLoader = sdkFactory.createAdsLoader(activity);
        requestAds(adTagUrl);
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                adsManager = adsManagerLoadedEvent.getAdsManager();
                adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        handleAdEvent(adEvent);
                    }
                });
                adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
					@Override
					public void onAdError(AdErrorEvent errorEvent) {
						notifyAdFailed();
					}
				});
                // init starts loading the ad. The LOADED event that follows calls
                // onPrerollAdLoaded, and startAd plays only once this field has been set.
                adsManager.init();
            }
        });
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
			@Override
			public void onAdError(AdErrorEvent errorEvent) {
				notifyAdFailed();
			}
		});
    }

	public final void notifyAdFailed() {
		ElmeliaLogger.e("GoogleVideoController", "Google Ad Error...");
		adFailed = true;
		listener.onPrerollAdFailed(this, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);		
	}

	public final void createAdContainer() {
		adContainer = new RelativeLayout(activity);
		LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);
		// The container spans the full width, wraps its height and is centred in this layout. It
		// is the view the IMA display container draws into.
		layoutParams.addRule(CENTER_IN_PARENT, TRUE);
		adContainer.setLayoutParams(layoutParams);
		addView(adContainer);
	}

	public final void requestAds(String adTagUrl) {
        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(adContainer);

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        adsLoader.requestAds(request);
    }
	
	public void setPrerollListener(PrerollAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing until the loaded callback has stored an AdsManager, so calling it earlier skips
	 * playback without any error.
	 */
	public void startAd() {
		if (adsManager != null)
			adsManager.start();
	}

    public final void handleAdEvent(AdEvent event) {
    	ElmeliaLogger.v("GoogleVideoController", "Event : " + event.getType());
		switch (event.getType()) {
		
		case LOADED:
			listener.onPrerollAdLoaded(this);
			break;
		
		case CONTENT_PAUSE_REQUESTED:
			//Ad is going to be playing;
			adPlaying = true;
			break;
		
		// A request to resume content is treated as the end of the ad.
		case CONTENT_RESUME_REQUESTED:
			onAdCompleted();
			break;
			
		case ALL_ADS_COMPLETED:
			if (adsManager != null) {
				adsManager.destroy();				
			}
			break;
			
		case STARTED:
			onAdStarted();
			break;
			
		default:
			break;
		}
    }

	public final void onAdStarted() {
		adPlaying = true;
    	// If an ad reaches STARTED after a failure, it is not reported as shown; its views are
    	// removed instead.
    	if (!adFailed) {
    		listener.onPrerollAdShown(this);
    	}
    	else {
    		ElmeliaLogger.e("GoogleVideoController", "Ad Playback Error");
    		removeAllViews();
    	}		
	}
	
	public final void onAdCompleted() {
		adPlaying = false;
    	if (!adFailed) {
    		listener.onPrerollAdCompleted(this);
    	}
    	else {
    		ElmeliaLogger.e("GoogleVideoController", "Ad Playback Error");
    	}
    	// Views are cleared in both branches, so the container is gone after completion whether or
    	// not the ad failed.
    	removeAllViews();	
	}

	/**
	 * Pauses a playing ad when the window loses focus and resumes it
	 * when focus comes back.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		if (hasWindowFocus) {
			// Resumes only if this handler did the pausing, so gaining focus never resumes an ad
			// it did not pause.
			if (adsManager != null && adPlaying && pausedByFocus) {
				adsManager.resume();
				pausedByFocus = false;
			}
		}
		else {
			// For example, losing focus mid-ad sets pausedByFocus to true, and regaining focus
			// resumes the ad and clears the flag. Losing focus while no ad is playing changes
			// nothing.
			if (adsManager != null && adPlaying) {
				adsManager.pause();
				pausedByFocus = true;
			}
			
		}
	}
}
