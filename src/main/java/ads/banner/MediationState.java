/*
 * Runs one ad auction across mediation partners for a single request. A load method records the
 * sizes and targeting, then fetchConfig resolves the API key and posts a config request whose
 * result returns through onMessage. processAuction turns the configured partners into mediators,
 * applies cap, device, GDPR, type and concurrency filters, starts a timeout timer and asks each
 * mediator for an ad on the UI thread. Mediator callbacks record fill or no-fill under this
 * object's lock, and completeAuction runs once, from the timer or from the callback that finds
 * every status set, to pick the winner and fire final tracking. Subclasses supply attachPartner
 * and onWinnerSelected.
 */
package ads.banner;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.MediationStateManager;
import com.elmelia.ads.lw.Mediator;
import com.elmelia.ads.lw.Partner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class MediationState implements JobListener {

	/**
	 * Keys the in-progress flags, ad control limits and POI properties, and selects the in-view
	 * and reward-video filters in processAuction; nothing in this class assigns it after
	 * construction.
	 */
	public String adType = "interstitial";
	public boolean autoClose;
	public LVDOAdRequest adRequest;
	public LVDOAdSize requestAdSize;
	/**
	 * Rebuilt in each processAuction call; holds only the mediators that passed every filter and
	 * are sent fetchAd.
	 */
	public List<Mediator> mediators;
	/**
	 * Set only by completeAuction and never cleared here; once true, fill and no-fill callbacks
	 * record after-auction statuses instead of normal ones.
	 */
	public boolean auctionFinished;
	public String adUnitId;
	public boolean prefetch;
	public String excludedPartner;
	/**
	 * Size string sent to the config server, set by the load methods; it is separate from
	 * requestAdSize, the enum handed to each mediator.
	 */
	public String adSize ;
	public Context context;
	/**
	 * Wall-clock start of the auction; fill, no-fill and non-responder response times are all
	 * measured from it.
	 */
	public long auctionStartTime;
	public AuctionTimeoutTask timeoutTask;
	/**
	 * Set by completeAuction; once it is non-null, onMediatorAdLoaded returns without checking
	 * statuses.
	 */
	public Mediator winner;
	public int capLimit;
	public AdConfig.CapInterval capInterval;

	public MediationState(Context context) {
		this.context = context;
		loadAdvertisingId(context);
	}

	public void setExcludedPartner(String excludedPartner) {
		// One partner constant cannot be excluded; passing its name returns early and keeps any
		// exclusion set earlier.
		if (excludedPartner != null && excludedPartner.equals(LVDOConstants.PARTNER.CHOCOLATE.toString())) {
			return;
		}
		this.excludedPartner = excludedPartner;
	}

	/**
	 * Loads a rewarded video ad.
	 * 
	 * @param context
	 * @param lvdoAdRequest
	 */
	public void loadRewardedVideo(Context context, LVDOAdRequest lvdoAdRequest) {
		setRequestContext(context, LVDOAdSize.FULLSCREEN_REWARDED, lvdoAdRequest);
		boolean isTablet = LVDOAdUtil.isDeviceTabletDeprecated(context);
		ChocolateLogger.d("MediationManager", "Tablet Loading : " + isTablet);

		if (isTablet) {
			adSize = "768x1024"; 
		} else {
			adSize = "320x480";
		}
		fetchConfig();
	}

	/**
	 * Loads a fullscreen interstitial ad.
	 * 
	 * @param context
	 * @param lvdoAdRequest
	 */
	public void loadInterstitial(Context context, LVDOAdRequest lvdoAdRequest) {
		setRequestContext(context, LVDOAdSize.FULLSCREEN_INTERSTITIAL, lvdoAdRequest);
		boolean isTablet = LVDOAdUtil.isDeviceTabletDeprecated(context);
		ChocolateLogger.d("MediationManager", "Tablet Loading : " + isTablet);
		if (isTablet) {
			adSize = "768x1024"; 
		} else {
			adSize = "320x480";
		}
		fetchConfig();
	}

	/**
	 * loadBanner()- Call this for banner ads
	 * 
	 * @param context
	 *            - Application Context
	 * @param lvdoAdRequest
	 *            - targeting parameters of the request
	 * @param requestedBannerSize
	 *            - size of banner
	 */
	public void loadBanner(Context context, LVDOAdRequest lvdoAdRequest, LVDOAdSize requestedBannerSize) {
		setRequestContext(context, requestedBannerSize, lvdoAdRequest);
		// Banner requests always report the 300x250 medium rectangle to the config server,
		// whatever requestedBannerSize is; that argument still reaches the mediators through
		// requestAdSize.
		adSize = LVDOAdSize.MEDIUM_RECT_300_250.toString();
		fetchConfig();
	}

	/**
	 * loadAd()- Call this to request an ad of the given size
	 * 
	 * @param context
	 *            - Application Context
	 * @param lvdoAdRequest
	 *            - targeting parameters of the request
	 * @param requestedBannerSize
	 *            - requested ad size
	 */
	public void loadAd(Context context, LVDOAdRequest lvdoAdRequest, LVDOAdSize requestedBannerSize) {
		setRequestContext(context, requestedBannerSize, lvdoAdRequest);
		boolean isTablet = LVDOAdUtil.isDeviceTabletDeprecated(context);
		ChocolateLogger.d("MediationManager", "Tablet Loading : " + isTablet);
		if (isTablet) {
			adSize = "768x1024"; 
		} else {
			adSize = "320x480";
		}
		fetchConfig();
	}

	public void setPrefetch(boolean prefetch) {
		this.prefetch = prefetch;
	}

	/**
	 * Needs adSize and adRequest set first, because buildConfigRequest reads both. With no cached
	 * API key the lookup is asynchronous and the config fetch starts from its callback; a missing
	 * key ends the request with SDK_NOT_INITIALIZED and no fetch.
	 */
	private void fetchConfig() {
		SdkManager.initialize(context);
		adUnitId = LVDOAdUtil.getApiKey();
		if (adUnitId == null) {
			LVDOAdUtil.findApiKey(context, new LVDOAdUtil.ApiKeyCallback() {
				@Override
				public void onApiKeyFound(String adUnitId) {
					MediationState.this.adUnitId = adUnitId;
					new ConfigFetch(MediationState.this, getConfigUrl(), buildConfigRequest(MediationState.this.adUnitId)).execute();
				}

				@Override
				public void onApiKeyMissing() {
					clearRequestInProgress(LVDOConstants.LVDOErrorCode.SDK_NOT_INITIALIZED, null);
					return;
				}
			});
		} else {
			new ConfigFetch(MediationState.this, getConfigUrl(), buildConfigRequest(adUnitId)).execute();
		}
	}

	@Override
	public void onMessage(JobResult result) {
		// Only the config fetch drives the auction; results of other request IDs are ignored.
		if (result.getRequestId() == ConfigFetch.REQUEST_ID) {
			handleResponse(result);
		}
	}

	public String getWinnerName() {
		return MediationUtils.getPartnerName(winner);
	}

	public boolean isPrefetch() {
		return prefetch;
	}

	/**
	 * Runs on a worker thread because the advertising ID lookup blocks. The ID is fetched only
	 * while the shared constant is empty, so one lookup serves later states, but the
	 * limit-ad-tracking flag is read again on each construction. A failure is logged and leaves
	 * the earlier value in place.
	 */
	public final void loadAdvertisingId(final Context context) {
		LVDOAdUtil.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(LVDOConstants.ADIDENTIFIER)) {
					try {
						LVDOConstants.ADIDENTIFIER = LVDOAdUtil.getGooglePlayServicesAdvertisingId(context.getApplicationContext());
						ChocolateLogger.d("MediationManager", "ADIDENTIFIER : " + LVDOConstants.ADIDENTIFIER);
					} catch (Throwable t) {
						ChocolateLogger.e("MediationManager", "Error getting Google Play Services AD ID : " + t);
					}
				}

				try {
					LVDOConstants.IS_DEVICE_DO_NOT_TRACK = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
					ChocolateLogger.d("MediationManager", "AdvertisingIdClient.getAdvertisingIdInfo. IS_DEVICE_DO_NOT_TRACK: " + LVDOConstants.IS_DEVICE_DO_NOT_TRACK);
				} catch (Throwable t) {
					ChocolateLogger.e("MediationManager", "AdvertisingIdClient.getAdvertisingIdInfo failed: " + t);
				}
			}
		});
	}

	/**
	 * Clears the partner's in-progress flag for this ad type only when a mediator is given; every
	 * call in this class passes null.
	 */
	public void clearRequestInProgress(LVDOConstants.LVDOErrorCode errorCode, Mediator m) {
		if (m != null) {
			MediationStateManager.setAdRequestInProgress(MediationUtils.getPartnerName(m), adType, false);
		}
	}

	public final void setRequestContext(Context context, LVDOAdSize bannerSize, LVDOAdRequest lvdoAdRequest) {
		this.context = context;
		this.requestAdSize = bannerSize;
		// A null request is replaced by a default one, so applyCoppa and buildConfigRequest can
		// read adRequest afterwards without a null check.
		if (lvdoAdRequest != null) {
			this.adRequest = lvdoAdRequest;
		} else {
			this.adRequest = new LVDOAdRequest(context);
		}
	}

	/**
	 * Removes only the first partner whose name equals excludedPartner, working on the list
	 * config.getPartners() returns; a name listed twice keeps its later entries.
	 */
	public final List<Partner> filterPartners(AdConfig config) {
		List<Partner> partnerList;
		if (excludedPartner != null && (excludedPartner != "")) {
			partnerList = config.getPartners();
			for (int i = 0; i < partnerList.size(); i++) {
				if (partnerList.get(i).getPartnerName().equals(excludedPartner)) {
					partnerList.remove(i);
					break;
				}
			}
		} else {
			partnerList = config.getPartners();
		}
		return partnerList;
	}

	/**
	 * Age is sent only when the request has one, parsed from its string form; gender maps to m or
	 * f, and any other value sends none. Custom segment properties go only when non-empty and
	 * per-type POI properties only when non-null, while the shared POI properties are added
	 * without a check.
	 */
	public final ConfigRequest buildConfigRequest(String adUnitId) {
		ConfigRequest request = new ConfigRequest(adUnitId, adType, adSize, "2.8.11");

		if (adRequest != null) {
			if (adRequest.getAge() != null) {
				request.setAge(LVDOAdUtil.parseInt(adRequest.getAge()));
			}
			if (adRequest.getGender() != null) {
				if (adRequest.getGender() == LVDOAdRequest.LVDOGender.MALE) {
					request.setGender("m");
				} else if (adRequest.getGender() == LVDOAdRequest.LVDOGender.FEMALE) {
					request.setGender("f");
				}
			}
		}

		request.setDeviceType(LVDOAdUtil.getDeviceType(context));
		request.setAdvertisingId(LVDOConstants.ADIDENTIFIER);
		request.setConnectionType(LVDOAdUtil.getInternetConnectionTypeString(context));

		JSONObject segProps = Chocolate.getAllCustomSegmentProperties(context);
		if (segProps != null && segProps.length() > 0) {
			request.setCustomSegmentProperties(segProps);
		}

		JSONObject poiProps = SdkManager.getPoiProperties(context, adType);
		if (poiProps != null) {
			request.addPoiProperties(poiProps);
		}

		JSONObject sharedPOIs = SdkManager.getSharedPoiProperties(context);
		request.addPoiProperties(sharedPOIs);

		request.setTotalInAppPurchases(Chocolate.getTotalInAppPurchases(context));

		return request;
	}

	public final void handleResponse(JobResult result) {
		// Status 0 with a config starts the auction; a null config counts as a network error, and
		// any other status passes the job's own error code on.
		if (result.getStatus() == 0) {
			AdConfig config = (AdConfig) result.getResult();
			if (config != null) {
				processAuction(config);
			} else {
				clearRequestInProgress(LVDOConstants.LVDOErrorCode.NETWORK_ERROR, null);
			}
		} else {
			clearRequestInProgress(result.getErrorCode(), null);
		}
	}

	public final void processAuction(AdConfig config) {
		List<Partner> partners = filterPartners(config);
		mediators = new ArrayList<>(16);
		autoClose = config.isS2sEnabled();

		// The return value is the same list, changed in place, so partners already reflects this
		// filter in the size check below.
		filterByRequestedPartners(partners);

		if (partners.size() == 0) {
			ChocolateLogger.w("MediationManager", "warning: no partners; returning no fill");
			clearRequestInProgress(LVDOConstants.LVDOErrorCode.NO_FILL, null);
			return;
		}

		capLimit = config.getCapLimit();
		capInterval = config.getCapInterval();

		// A non-null status means a cap, pace or enabled check from the config failed; the request
		// ends with no fill and that status's measure is tracked once for the auction ID.
		LVDOConstants.AdStatus status = SdkManager.checkAdControlLimits(context, adType, config.getCapInterval(), config.getCapLimit(), config.getPace(), config.isAdEnabled());
		if (status != null) {
			ChocolateLogger.w("MediationManager", "warning: reached ad control limits set by server; returning no fill: " + status);
			clearRequestInProgress(LVDOConstants.LVDOErrorCode.NO_FILL, null);
			TrackingPayloadBuilder.fireTracking(context, config.getAuctionId(), status.getMeasure(), null, null, null, null, config.getSecret(), config.getTrackerEndPoint());
			return;
		}

		Map<String, Mediator> mediatorMap = new HashMap<>(16);

		for (int i = 0; i < partners.size(); i++) {
			Partner partner = partners.get(i);

			// A partner name seen before does not become a second bidder. The later entry is
			// attached as a related partner to the first entry's mediator; a name with no adapter
			// is tried again, and skipped again.
			if (mediatorMap.get(partner.getPartnerName()) != null) {
				mediatorMap.get(partner.getPartnerName()).addRelatedPartner(partner);
				continue;
			}

			Mediator mediator = MediationPartnerFactory.createMediator(partner, context);
			mediatorMap.put(partner.getPartnerName(), mediator);

			if (mediator == null) {
				ChocolateLogger.w("MediationManager", "Skipping mediation on partner: " + (partner != null ? partner.getPartnerName() : "Null") + " adapter does not exist.");
				continue;
			}

			// The minimum SDK, GDPR, in-view and auto-close checks each drop the partner with no
			// status or tracking event, unlike the concurrency rejection further down.
			if (Build.VERSION.SDK_INT < mediator.minSDKIntVersion()) {
				ChocolateLogger.e("MediationManager", "Skipping mediation on partner: " + MediationUtils.getPartnerName(mediator) + " min sdk not met: " + mediator.minSDKIntVersion() + " device: " + Build.VERSION.SDK_INT);
				continue;
			}

			if (GdprUtils.isGdprApplicable(context) && !mediator.isGDPRReady()) {
				ChocolateLogger.e("MediationManager", "Skipping mediation on partner: " + MediationUtils.getPartnerName(mediator) + " is not GDPR compliant. ");
				continue;
			}

			mediator.setAdSize(requestAdSize);

			// In-view requests need banner support; the partner is tagged with the ad type only
			// after passing this check.
			if (adType.equals("inview") && !mediator.isBannerSupported()) {
				continue;
			} else {
				partner.setType(adType);
			}

			// The flag tested here is SdkManager's global auto-close setting, not the autoClose
			// field taken from the config.
			if (adType.equals("rewardvideo") && SdkManager.autoClose && !mediator.isAutoCloseSupported()) {
				ChocolateLogger.e("MediationManager", "Skipping mediation on partner: " + MediationUtils.getPartnerName(mediator) + " does not support auto-close but auto-close ad was requested. ");
				continue;
			}
			mediator.setAutoClose(SdkManager.autoClose);
			mediator.setPrefetch(prefetch);
			mediator.setAdUnitID(adUnitId);

			mediator.setAuctionId(config.getAuctionId());
			mediator.setAuctionSecret(config.getSecret());

			mediator.setAdRequest(adRequest);

			mediator.setTrackerEndpoint(config.getTrackerEndPoint());
			mediator.setMainTrackingUrl(config.getTrkUrl());
			mediator.setImpressionOrClickTrackingUrl(config.getTracker());
			mediator.setRewardAdCompleteUrl(config.getRewardAdCompleteUrl());

			// If another request already holds this partner for the ad type, the partner joins
			// only when it allows concurrency, and the flag stays as that request left it;
			// otherwise this request claims the flag. A rejected partner has CONCURRENT_REJECT
			// tracked at once and is left out.
			if (MediationStateManager.isAdRequestInProgress(MediationUtils.getPartnerName(mediator), adType)) {
				if (!mediator.isConcurrentRequestAllowed(adType)) {
					ChocolateLogger.e("MediationManager", "Concurrent request of this type not allowed by this mediator: " + MediationUtils.getPartnerName(mediator) + " " + adType);
					mediator.setLVDOAdStatus(LVDOConstants.AdStatus.CONCURRENT_REJECT);
					LVDOAdUtil.fireTrackEvent(mediator);
					continue;
				}
			} else {
				MediationStateManager.setAdRequestInProgress(MediationUtils.getPartnerName(mediator), adType, true);
			}

			// attachPartner runs for each accepted mediator before it is listed, so it has run for
			// each of them before any fetchAd call.
			attachPartner(partner, mediator);
			mediators.add(mediator);
		}

		if (mediators.isEmpty()) {
			ChocolateLogger.w("medlogs", "There are no mediation partners; no auction");
			clearRequestInProgress(LVDOConstants.LVDOErrorCode.NO_FILL, null);
			return;
		}

		MediationUtils.applyYieldOptimization(mediators);
		// Runs after the mediator list is final and before any fetchAd call, so the adRequest
		// handed to the mediators carries a COPPA setting by then.
		applyCoppa(config);

		ChocolateLogger.d("testlogs", "Time Taken For Yield Optimization And Initialization Of Parallel Request for mediators");
		ChocolateLogger.d("MediationManager", "START TIMER");
		// The timer starts before the fetches are posted, so the timeout also covers their launch:
		// 35 seconds for prefetch and 6 otherwise, after which AuctionTimeoutTask ends the auction
		// with the responses received so far.
		auctionStartTime = System.currentTimeMillis();
		Timer t = new Timer();
		timeoutTask = new AuctionTimeoutTask();
		t.schedule(timeoutTask, prefetch ? 35000L : 6000L);

		// fetchAd runs on the UI thread in list order; an exception from one mediator is logged
		// and the loop goes on to the rest.
		LVDOAdUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChocolateLogger.d("MediationManager", "About to request to list of mediators size: " + mediators.size());
				for (int i = 0; i < mediators.size(); i++) {
					try {
						Mediator m = mediators.get(i);
						ChocolateLogger.d("MediationManager", "Requesting to.." + m);
						m.fetchAd();
					} catch (Exception e) {
						ChocolateLogger.e("MediationManager", "mediator.fetchAd() ", e);
					}
				}
			}
		});
	}

	/**
	 * A COPPA value already on the request wins. Otherwise an empty server value or False in any
	 * case disables it, and any other text, such as true or 1, enables it.
	 */
	public final void applyCoppa(AdConfig config) {
		String coppaConfig = config.getCoppa();
		ChocolateLogger.d("MediationManager", "Coppa is..." + coppaConfig);
		if (TextUtils.isEmpty(adRequest.getCOPPAConfig())) {
			if (TextUtils.isEmpty(coppaConfig) || coppaConfig.equalsIgnoreCase("False")) {
				adRequest.setCOPPAConfig(LVDOAdRequest.COPPA.DISABLE);
			} else {
				adRequest.setCOPPAConfig(LVDOAdRequest.COPPA.ENABLE);
			}
		}
	}

	/**
	 * True for an empty list as well. A status is set when a mediator fills, fails or is rejected,
	 * so this tells whether every listed mediator has answered.
	 */
	public final boolean allAdStatusesSet() {
		for (int i = 0; i < mediators.size(); i++) {
			if (mediators.get(i).getLVDOAdStatus() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Response time is stamped before the lock, and completing the auction is left to
	 * onMediatorAdLoaded. During the auction AD_AVAILABLE is set and tracked once, even if the
	 * mediator fills again; after it ends, every fill is tracked as AD_AVAILABLE_AFTER_AUCTION.
	 */
	public void onMediatorFilled(Mediator mediator) {
		mediator.setHasAd(true);
		mediator.setResponseTime(System.currentTimeMillis() - auctionStartTime);
		synchronized (this) {
			if (mediator.getLVDOAdStatus() != null) {
				ChocolateLogger.w("MediationManager", " FILL BUT MULTIPLE RESPONSE : " + mediator);
			}
			if (!auctionFinished) {
				if (mediator.getLVDOAdStatus() == null || mediator.getLVDOAdStatus() != LVDOConstants.AdStatus.AD_AVAILABLE) {
					ChocolateLogger.d("MediationManager", " FIRING SI FOR : " + mediator);
					mediator.setLVDOAdStatus(LVDOConstants.AdStatus.AD_AVAILABLE);
					LVDOAdUtil.fireTrackEvent(mediator);
				}
			} else {
				ChocolateLogger.d("MediationManager", " FIRING SI_TO FOR : " + mediator);
				mediator.setLVDOAdStatus(LVDOConstants.AdStatus.AD_AVAILABLE_AFTER_AUCTION);
				LVDOAdUtil.fireTrackEvent(mediator);
			}
		}
	}

	public abstract void onWinnerSelected(Mediator mediator);

	/**
	 * Ends the auction early only when no winner exists and every mediator has a status. The
	 * shared lock keeps this from racing the timer, and if the timer still fires, completeAuction
	 * returns on its flag.
	 */
	public void onMediatorAdLoaded(Mediator mediator, final View mediatorAdView) {
		if (mediatorAdView != null) {
			mediator.setAdView(mediatorAdView);
		}
		ChocolateLogger.d("MediationManager", "Response Received for " + MediationUtils.getPartnerName(mediator) + " status: " + MediationUtils.getStatusName(mediator));
		synchronized (this) {
			if (winner != null || auctionFinished) {
				return;
			}
			if (allAdStatusesSet()) {
				timeoutTask.cancel(); // cancel timer, since its unnecessary f we can finish asap
				completeAuction();
			} else {
				ChocolateLogger.d("MediationManager", "Waiting for all partners to respond...");
			}
		}
	}

	/**
	 * WON is tracked on the calling thread while the subclass hook runs on the UI thread;
	 * completeAuction passes only a non-null winner.
	 */
	public final void notifyWinner(final Mediator winner) {
		if (winner != null) {
			ChocolateLogger.d("MediationManager", "FIRING WIN FOR : " + winner);
			winner.setLVDOAdStatus(LVDOConstants.AdStatus.WON);
			LVDOAdUtil.fireTrackEvent(winner);
		}
		LVDOAdUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (winner != null) {
					onWinnerSelected(winner);
					ChocolateLogger.d("MediationManager", "Winner is : " + winner);
				} else {
					clearRequestInProgress(LVDOConstants.LVDOErrorCode.NO_FILL, null);
				}
			}
		});
	}

	// this is the timer task
	public class AuctionTimeoutTask extends TimerTask {
		@Override
		public void run() {
			ChocolateLogger.d("MediationManager", "TIMEOUT OCCURRED");
			// The same lock as the mediator responses take, so only one of them ends the auction.
			synchronized (MediationState.this) {
				completeAuction();
			}
		}
	}

	/**
	 * The auctionFinished flag makes the body run once, whichever comes first; both callers in
	 * this class hold the object's lock. With no winner yet, selectWinner chooses from the
	 * mediators, and no result ends the request with NO_FILL. The final tracking batch is still
	 * sent in every case.
	 */
	public final void completeAuction() {
		ChocolateLogger.d("MediationManager", "performActionWhenDone : has fill: " + (winner != null) + " isTimedOut..." + !allAdStatusesSet() + " mediators: " + (mediators != null ? mediators.size() : 0));
		if (auctionFinished)
			return;
		auctionFinished = true;

		if (winner == null) {
			if (!mediators.isEmpty()) {
				// 1. Find winner
				winner = MediationUtils.selectWinner(mediators);
				if (winner != null) {
					notifyWinner(winner);
				} else {
					clearRequestInProgress(LVDOConstants.LVDOErrorCode.NO_FILL, null);
				}
			} else {
				clearRequestInProgress(LVDOConstants.LVDOErrorCode.NO_FILL, null);
			}
		}

		// 2. Finish reporting to all the non-responding mediators
		ChocolateLogger.d("MediationManager", "PerformActionOnAuctionDone FIRING FINAL TRACKING FOR : ALL");
		// A response time of 0 marks a mediator that never called back, since fill and no-fill
		// both stamp it; starting at 1000 ms and ending at 7000 ms records 6000.
		for (int i = 0; mediators != null && i < mediators.size(); i++) {
			if (mediators.get(i).getResponseTime() == 0)
				mediators.get(i).setResponseTime(System.currentTimeMillis() - auctionStartTime);
		}
		LVDOAdUtil.fireTrackEvent(mediators, prefetch, adType);
	}

	public final String getConfigUrl() {
		return configUrl();
	}

	/** The config server: the system property chocolate.config.url when set, else the ad server. */
	public static String configUrl() {
		return System.getProperty("chocolate.config.url", "https://ads.example/adserver/ssp/getconfig");
	}

	/**
	 * An empty request list, or any entry equal to ALL, keeps every partner. Otherwise unrequested
	 * partners are removed, walking backwards so each removal leaves the unvisited indexes
	 * unchanged.
	 */
	public final List<Partner> filterByRequestedPartners(List<Partner> partners) {
		if (adRequest == null || adRequest.getPartnerNames() == null || adRequest.getPartnerNames().size() <= 0) {
			return partners;
		}
		Set<String> partnerSet = new HashSet<>();
		for (int i = 0; i < adRequest.getPartnerNames().size(); i++) {
			LVDOConstants.PARTNER partner = adRequest.getPartnerNames().get(i);
			if (partner.toString().equals(LVDOConstants.PARTNER.ALL.toString()))
				return partners;
			else {
				partnerSet.add(partner.toString());
			}
		}
		for (int i = partners.size() - 1; i >= 0; --i) {
			if (!partnerSet.contains(partners.get(i).getPartnerName())) {
				partners.remove(i);
			}
		}
		return partners;
	}

	public abstract void attachPartner(Partner partner, Mediator mediator);

	public void onAdExpired() {
		// Only a selected winner reports expiry, using the AD_EXPIRE_EVENT measure.
		if (winner != null)
			LVDOAdUtil.fireImpressionOrClickTrack(winner, LVDOConstants.AdStatus.AD_EXPIRE_EVENT.getMeasure());
	}

	/**
	 * During the auction only the first answer sets a status, derived from the error code, and is
	 * tracked; later answers are only logged. After the auction a mediator with no status, or
	 * marked TIMEOUT, is tracked as AD_NOT_AVAILABLE_AFTER_AUCTION. Nothing in this method ends
	 * the auction.
	 */
	public void onMediatorNoFill(Mediator mediator, LVDOConstants.LVDOErrorCode errorCode) {

		mediator.setHasAd(false);
		mediator.setErrorCode(errorCode);
		mediator.setResponseTime(System.currentTimeMillis() - auctionStartTime);

		synchronized (this) {
			if (mediator.getLVDOAdStatus() != null) {
				ChocolateLogger.w("MediationManager", " NO FILL BUT MULTIPLE RESPONSE : " + mediator);
			}
			if (!auctionFinished) {
				if (mediator.getLVDOAdStatus() == null) {
					ChocolateLogger.d("MediationManager", "FIRING UI FOR : " + mediator);
					mediator.setLVDOAdStatus(LVDOAdUtil.adStatusFrom(errorCode));
					LVDOAdUtil.fireTrackEvent(mediator);
				}
			} else {
				if (mediator.getLVDOAdStatus() == null || mediator.getLVDOAdStatus() == LVDOConstants.AdStatus.TIMEOUT) {
					ChocolateLogger.d("MediationManager", " FIRING UI_TO FOR : " + mediator);
					mediator.setLVDOAdStatus(LVDOConstants.AdStatus.AD_NOT_AVAILABLE_AFTER_AUCTION);
					LVDOAdUtil.fireTrackEvent(mediator);
				}
			}
		}
	}
}
