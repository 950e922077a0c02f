/*
 * Defines the shared base for one partner's ad adapter, whose subclasses implement loading,
 * showing, pause, resume and clear. The base holds the partner, auction id, ad status, listeners,
 * view and tracking templates as public mutable state. fetchAd picks a load or show method from
 * the partner's type string. Tracking URLs are built by replacing placeholder tokens in stored
 * templates with partner, status, timing and reward values, so the matching setters must run
 * before the getters. A static comparator orders partners by explicit order, yield and network id,
 * and sendNoFillTracker reports an empty response through TrackingPayloadBuilder.
 */
package com.elmelia.ads.lw;

import ads.banner.MediationUtils;
import ads.banner.TrackingPayloadBuilder;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class Mediator {

    public Application application;
    public boolean isPrefetch;
    public Context mContext;
    /**
     * Set by the constructor and read by fetchAd, the URL builders and toString, so it must be
     * non-null before any of them runs.
     */
    public Partner mPartner;
    public String mAuctionId;
    public View adView;
    /**
     * Main tracking template set by setMainTrackingUrl; both getEnrichedTrackingUrl overloads read
     * it and return a filled copy, leaving the field unchanged.
     */
    public String mTrk;
    public MediationRewardVideoListener mMediationRewardVideoListener;
    public MediationInterstitialListener mInterstitialListener;
    public MediationPrerollVideoListener mPrerollVideoListener;
    public String mVideoUri;
    /**
     * Unlike the other templates, this one is overwritten by getRewardAdTrackingUrl with its
     * filled-in result.
     */
    public String mRewardAdCompleteUrl;
    public MediaController mController;
    public String mAdUnitID;
    public String trackerEndpoint;
    public LVDOAdSize mLvdoAdSize;
    public boolean hasAd;                    // This response has an ad
    /**
     * Template read by getImpressionOrClickTrackingUrl; tokens are replaced only in the returned
     * string.
     */
    public String impressionOrClickTrackingUrl;
    public long startTime;
    public long mResponseTime;
    public MediationBannerListener mBannerListener;
    public LVDOConstants.LVDOErrorCode mErrorCode;
    public boolean mCOPPAEnable;
    /**
     * Filled by addRelatedPartner in call order with duplicates kept; getRelatedPartners returns
     * this same list, not a copy.
     */
    public LinkedList<Partner> relatedPartners = new LinkedList<>();
    public LVDOAdRequest mLvdoAdRequest;
    public String auctionSecret;
    /**
     * Drives isWinner and isAdReadyToShow and supplies the STATUS and MEASURE values in
     * getEnrichedTrackingUrl; null counts as not won.
     */
    public LVDOConstants.AdStatus mLVDOAdStatus;
    public boolean doAutoClose;

    /**
     * Placeholder tokens matched as plain substrings in the templates; String.replace swaps every
     * occurrence, not just the first.
     */
    public static final String PARTNER_ID = "PARTNER_ID";
    public static final String STATUS = "STATUS";
    public static final String MEASURE = "MEASURE";
    public static final String RESPONSE_TIME = "RESPONSE_TIME";
    public static final String YIELD = "YIELD";
    /**
     * Reward tokens used only by getRewardAdTrackingUrl; note the text of REWARDED_USER_ID is
     * USER_ID.
     */
    public static final String REWARDED_USER_ID = "USER_ID";
    public static final String REWARDED_NAME = "NAME";
    public static final String REWARDED_AMOUNT = "AMOUNT";
    public static final String REWARDED_DIGEST = "DIGEST";
    public static final String REWARDED_TIMESTAMP = "TIMESTAMP";

    public Mediator(Partner mPartner, Context mContext) {
        this.mPartner = mPartner;
        this.mContext = mContext;
    }

    /**
     * Default that subclasses can override; nothing in this class reads it.
     */
    public int minSDKIntVersion() {
        return 17;
    }
    public void fireMediatorImpressionEvent(){
    }

    public abstract void loadInterstitialAd();

    public abstract void showInterstitialAd();
    public abstract void showNativeAd();
    public abstract void showPushdownAd();
    public abstract void showBannerAd();
    public void loadPreRollAd() {
    }
    public void loadRewardedAd() {
    }
    public void showPreRollAd(PreRollVideoAd adView) {
    }
    public void showRewardedAd() {
    }
    public void nativePrefetch(Context context, List<Partner> prefetchingPartners) {
    }

    public boolean isWinner() {
        // True only when the status is WON; an unset status gives false.
        return mLVDOAdStatus != null && mLVDOAdStatus == LVDOConstants.AdStatus.WON;
    }

    public void addRelatedPartner(Partner partner) {
        relatedPartners.add(partner);
    }

    public boolean isBannerSupported() {
        // True only for exactly 300 by 250; any other width or height gives false, and it throws
        // if setAdSize was never called.
        return !(mLvdoAdSize.getWidth() != 300 || mLvdoAdSize.getHeight() != 250);
    }

    public boolean isAdReadyToShow() {
        // Depends only on the auction status, not on hasAd, so a winner reports ready even while
        // hasAd is false.
        return isWinner();
    }

    public boolean isTestModeEnabled() {
        return Chocolate.isTestModeEnabled();
    }

    @Deprecated
    public View getView() {
        // Alias kept for older callers; getView and getAdView read the same field.
        return getAdView();
    }

    public View getAdView() {
        return adView;
    }

    @Deprecated
    public void saveView(View adView) {
        setAdView(adView);
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * Default false; subclasses override these capability checks.
     */
    public boolean isGDPRReady() {
        return false;
    }

    public boolean isConcurrentRequestAllowed(String adType) {
        return false;
    }

    public void setPrerollVideoListener(MediationPrerollVideoListener prerollVideoListener) {
        mPrerollVideoListener = prerollVideoListener;
    }

    public void setRewardVideoListener(MediationRewardVideoListener rewardVideoListener) {
        mMediationRewardVideoListener = rewardVideoListener;
    }

    public void setBannerAdListener(MediationBannerListener bannerListener) {
        mBannerListener = bannerListener;
    }

    public void setInterstitialListener(MediationInterstitialListener interstitialListener) {
        mInterstitialListener = interstitialListener;
    }

    /**
     * Dispatches on the partner type, ignoring case: banner, inview and inviewp go straight to the
     * show methods, while interstitial, preroll and rewardvideo go to the load methods. Any other
     * type does nothing, and a null type throws NullPointerException. For example, INTERSTITIAL
     * calls loadInterstitialAd.
     */
    public void fetchAd() {

        // Load Banner Ad
        if (mPartner.getType().equalsIgnoreCase("Banner")) {
            showBannerAd();
        }

        // Load Native Ad
        else if (mPartner.getType().equalsIgnoreCase("inview")) {
            showNativeAd();
        }

        // Load Enhanced Native Ad
        else if (mPartner.getType().equalsIgnoreCase("inviewp")) {
            showPushdownAd();
        }

        // Load InterStitial Ad
        else if (mPartner.getType().equalsIgnoreCase("interstitial")) {
            loadInterstitialAd();
        }

        // Load Preroll Video
        else if (mPartner.getType().equalsIgnoreCase("preroll")) {
            loadPreRollAd();
        }

        // Load Reward Video Ad
        else if (mPartner.getType().equalsIgnoreCase("rewardvideo")) {
            loadRewardedAd();
        }
    }

    public void setImpressionOrClickTrackingUrl(String url) {
        this.impressionOrClickTrackingUrl = url;
    }

    public String getImpressionOrClickTrackingUrl(String measure) {

        // Needs a non-null template from setImpressionOrClickTrackingUrl. Example:
        // p=PARTNER_ID&m=MEASURE with partner id 12 and measure imp gives p=12&m=imp.
        String url = impressionOrClickTrackingUrl;

        if (url.contains(PARTNER_ID)) {
            url = url.replace(PARTNER_ID, mPartner.getPartnerId());
        }
        if (url.contains(MEASURE)) {
            url = url.replace(MEASURE, measure);
        }

        return url;
    }

    public abstract void pause();

    public abstract void resume();
    /**
     * Same as resume().
     */
    public void onResume() {
        resume();
    }

    /**
     * Same as pause().
     */
    public void onPause() {
        pause();
    }

    /**
     * Whether this mediator instance has an ad ready to be shown or not.
     * 
     * @return true if an ad is available
     */
    public boolean hasAd() {
        return hasAd;
    }

    public void setHasAd(boolean value) {
        hasAd = value;
    }

    public boolean isPrefetch() {
        return isPrefetch;
    }

    public void setPrefetch(boolean flag) {
        isPrefetch = flag;
    }

    /**
     * Final, so subclasses cannot change how the auto-close flag is stored; isAutoCloseSupported
     * is the part they override.
     */
    public final boolean isAutoClose() {
        return doAutoClose;
    }

    public final void setAutoClose(boolean doAutoClose) {
        this.doAutoClose = doAutoClose;
    }

    public void setMainTrackingUrl(String trackerUrl) {
        mTrk = trackerUrl;
    }

    /**
     * Fills the template from current state and appends pri and a fixed v parameter. mTrk,
     * mPartner and mLVDOAdStatus must all be set, since the log line reads the status measure even
     * when no token needs it.
     */
    public String getEnrichedTrackingUrl() {
        String trackerUrl = mTrk;
        if (trackerUrl.contains(PARTNER_ID)) {
            trackerUrl = trackerUrl.replace(PARTNER_ID, mPartner.getPartnerId());
        }
        if (trackerUrl.contains(STATUS)) {
            trackerUrl = trackerUrl.replace(STATUS, mLVDOAdStatus.getStatus());
        }
        if (trackerUrl.contains(MEASURE)) {
            trackerUrl = trackerUrl.replace(MEASURE, mLVDOAdStatus.getMeasure());
        }
        if (trackerUrl.contains(RESPONSE_TIME)) {
            // Example: with mResponseTime 850, RESPONSE_TIME becomes 850.
            trackerUrl = trackerUrl.replace(RESPONSE_TIME, mResponseTime + "");
        }
        if (trackerUrl.contains(YIELD)) {
            // Yield goes through getYield as a float, so a stored yield of 2 is written as 2.0 and
            // an unparsable one as 0.0.
            trackerUrl = trackerUrl.replace(YIELD, mPartner.getYield() + "");
        }
        ChocolateLogger.i("auc_res", getAuctionId() + "\t" + mPartner.getPartnerName() + "\t" + mLVDOAdStatus.getMeasure() + "\t" + mResponseTime + "\t" + mPartner.getYield() + "\t" + mPartner.getPriority());
        // Added after the token pass, so priority is appended even when the template has no
        // placeholders; it starts with an ampersand, so the template is expected to end inside a
        // query string.
        trackerUrl = trackerUrl + "&pri=" + mPartner.getPriority() + "&v=2.8.11";
        return trackerUrl;
    }

    /**
     * Same as the other overload except that MEASURE and the log use the given measure; here
     * mLVDOAdStatus is read only when the template contains STATUS.
     */
    public String getEnrichedTrackingUrl(String measure) {
        String trackerUrl = mTrk;

        if (trackerUrl.contains(PARTNER_ID)) {
            trackerUrl = trackerUrl.replace(PARTNER_ID, mPartner.getPartnerId());
        }
        if (trackerUrl.contains(STATUS)) {
            trackerUrl = trackerUrl.replace(STATUS, mLVDOAdStatus.getStatus());
        }
        if (trackerUrl.contains(MEASURE)) {
            trackerUrl = trackerUrl.replace(MEASURE, measure);
        }
        if (trackerUrl.contains(RESPONSE_TIME)) {
            trackerUrl = trackerUrl.replace(RESPONSE_TIME, mResponseTime + "");
        }
        if (trackerUrl.contains(YIELD)) {
            trackerUrl = trackerUrl.replace(YIELD, mPartner.getYield() + "");
        }
        ChocolateLogger.i("auc_res", getAuctionId() + "\t" + mPartner.getPartnerName() + "\t" + measure + "\t" + mResponseTime + "\t" + mPartner.getYield() + "\t" + mPartner.getPriority());
        trackerUrl = trackerUrl + "&pri=" + mPartner.getPriority() + "&v=2.8.11";
        return trackerUrl;
    }

    public String getTrackerEndpoint() {
        return trackerEndpoint;
    }

    public void setTrackerEndpoint(String trackerEndpoint) {
        this.trackerEndpoint = trackerEndpoint;
    }

    public String getAuctionId() {
        return mAuctionId;
    }

    public void setAuctionId(String auctionId) {
        mAuctionId = auctionId;
    }

    public String getRewardAdCompleteUrl() {
        return mRewardAdCompleteUrl;
    }

    public void setRewardAdCompleteUrl(String url) {
        mRewardAdCompleteUrl = url;
    }

    /**
     * Fills the reward template from dataList: index 0 is the user id, 1 the name, 2 the amount,
     * and 3 and 4 feed only the digest. An index is read only when its token is present, so the
     * list needs as many entries as the tokens used. A null or empty template returns an empty
     * string. The result is stored back into mRewardAdCompleteUrl, so tokens replaced by one call
     * are gone for the next.
     */
    public String getRewardAdTrackingUrl(List<String> dataList,boolean withDigest) {

        if (TextUtils.isEmpty(mRewardAdCompleteUrl)) {
            return "";
        }

        if (mRewardAdCompleteUrl.contains(PARTNER_ID)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(PARTNER_ID, mPartner.getPartnerId());
        }

        if (mRewardAdCompleteUrl.contains(REWARDED_USER_ID)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_USER_ID, dataList.get(0));
        }

        if (mRewardAdCompleteUrl.contains(REWARDED_NAME)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_NAME, dataList.get(1));
        }

        if (mRewardAdCompleteUrl.contains(REWARDED_AMOUNT)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_AMOUNT, dataList.get(2));
        }

        // One timestamp is taken and used for both the TIMESTAMP token and the digest, so the URL
        // carries the same value that was hashed.
        long timestamp = System.currentTimeMillis();
        if (mRewardAdCompleteUrl.contains(REWARDED_TIMESTAMP)) {
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_TIMESTAMP, timestamp + "");
        }

        // Without withDigest the DIGEST token is left in the URL unreplaced.
        if (mRewardAdCompleteUrl.contains(REWARDED_DIGEST) && withDigest) {
            // digest=salt1+salt2+user+conf+item+timestamp

            // salt1+salt2
            StringBuilder sb = new StringBuilder(dataList.get(3)+dataList.get(4));
            // user
            sb.append(dataList.get(0));
            // conf
            sb.append(dataList.get(2));
            // item
            sb.append(dataList.get(1));
            // timestamp
            sb.append(timestamp);

            ChocolateLogger.d("MediatorDigest", "Input :" + sb.substring(10));

            // getSHA256 is applied twice, the second pass over the first pass's output, and the
            // result replaces every DIGEST token.
            String resultKey = LVDOAdUtil.getSHA256(LVDOAdUtil.getSHA256(sb.toString()));
            mRewardAdCompleteUrl = mRewardAdCompleteUrl.replace(REWARDED_DIGEST, resultKey);
        }
        return mRewardAdCompleteUrl;
    }

    public MediaController getMediaController() {
        return mController;
    }

    public void setMediaController(MediaController media){
        this.mController = media;
    }

    public String getVideoUri() {
        return mVideoUri;
    }

    public void setVideoUri(String url) {
        mVideoUri = url;
    }

    public abstract void clear();

    public void init(Context context, List<Partner> partners) {
    }

    public void setAdRequest(Object o){
        // The cast throws ClassCastException for any other type; null is stored as null.
        mLvdoAdRequest = (LVDOAdRequest) o;
    }

    public void setCOPPAConfig(boolean value){
        mCOPPAEnable = value;
    }

    public boolean getCOPPAConfig(){
        return mCOPPAEnable;
    }

    public void setAdSize(LVDOAdSize lvdoAdSize) {
        mLvdoAdSize = lvdoAdSize;
    }

    public LinkedList<Partner> getRelatedPartners() {
        return relatedPartners;
    }

    public void setResponseTime(long time) {
        mResponseTime = time;
    }

    public long getResponseTime() {
        return mResponseTime;
    }

    public void setErrorCode(LVDOConstants.LVDOErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    public LVDOConstants.LVDOErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * Picks the measure from the elapsed time: above 35000 when prefetching, or above 6000
     * otherwise, sends AD_NOT_AVAILABLE_AFTER_AUCTION, and anything at or below the limit sends
     * RESPONSE_EMPTY. Example: a non-prefetch time of 6000 sends RESPONSE_EMPTY, 6001 sends
     * AD_NOT_AVAILABLE_AFTER_AUCTION, and a prefetch time of 6001 still sends RESPONSE_EMPTY. The
     * mediator and partner are passed through, not taken from this object.
     */
    public void sendNoFillTracker(Context context, Mediator mediator, Partner partner, int time) {
        if (isPrefetch) {
            if (time > 35000) {
                TrackingPayloadBuilder.sendTracker(context, mediator, partner,time,LVDOConstants.AdStatus.AD_NOT_AVAILABLE_AFTER_AUCTION.getMeasure());
            }
            else {
                TrackingPayloadBuilder.sendTracker(context, mediator, partner,time,LVDOConstants.AdStatus.RESPONSE_EMPTY.getMeasure());
            }
        } else {
            if (time > 6000) {
                TrackingPayloadBuilder.sendTracker(context, mediator, partner,time,LVDOConstants.AdStatus.AD_NOT_AVAILABLE_AFTER_AUCTION.getMeasure());
            }
            else {
                TrackingPayloadBuilder.sendTracker(context, mediator, partner,time,LVDOConstants.AdStatus.RESPONSE_EMPTY.getMeasure());
            }
        }
    }

    public void setAuctionSecret(String secret) {
        this.auctionSecret = secret;
    }

    public String getAuctionSecret() {
        return this.auctionSecret;
    }

    public boolean isAutoCloseSupported() {
        return false;
    }

    public void setLVDOAdStatus(LVDOConstants.AdStatus status) {
        mLVDOAdStatus = status;
    }

    public LVDOConstants.AdStatus getLVDOAdStatus() {
        return mLVDOAdStatus;
    }

    public void setAdUnitID(String adUnitId){
        mAdUnitID = adUnitId;
    }

    /**
     * An explicit (non-zero) order comes first: the lower order first when both partners have one,
     * and a partner with one before a partner without. Otherwise, or when the orders are equal,
     * higher yield comes first, then higher ad network id. For example, orders 1 and 2 put order 1
     * first whatever the yields, and orders 0 and 3 put order 3 first.
     */
    public static final Comparator<Partner> partnerComparator = new Comparator<Partner>() {
        @Override
        public int compare(Partner o1, Partner o2) {
            return comparePartners(o1,o2);
        }

        // Yields compare as floats from getYield, so an unparsable yield counts as 0.0. A negative
        // order also counts as explicit, so orders -1 and 2 put -1 first. Equal order, yield and
        // network id return 0.
        @SuppressWarnings("WeakerAccess")
        public int comparePartners(Partner o1, Partner o2){
            if (o1.getOrder() != 0 && o2.getOrder() != 0) {
                if (o1.getOrder() < o2.getOrder()) {
                    return -1;
                } else if (o1.getOrder() > o2.getOrder()) {
                    return 1;
                }
            } else if (o1.getOrder() != 0 || o2.getOrder() != 0) {
                return o1.getOrder() != 0 ? -1 : 1;
            }

            if (o1.getYield() > o2.getYield()) {
                return -1;
            } else if (o1.getYield() < o2.getYield()) {
                return 1;
            } else {
                if (o1.getAdNetworkId() > o2.getAdNetworkId()) {
                    return -1;
                } else if (o1.getAdNetworkId() < o2.getAdNetworkId()) {
                    return 1;
                }
                return 0;
            }
        }
    };

    @Override
    public String toString() {
        // Partner name, priority, yield and type come from MediationUtils applied to this
        // mediator; an unset status prints as null.
        return "Mediator(" + MediationUtils.getPartnerName(Mediator.this) + ")  Priority: " + MediationUtils.getPriority(Mediator.this) + "  Yield: " + MediationUtils.getYield(Mediator.this)
                + "  Type: " + MediationUtils.getType(Mediator.this) + "  Response Time: " + getResponseTime() + "  hasAd ->" + hasAd + "  isWinner -> " + isWinner()
                + "  AuctionId: " + mAuctionId + "  Status: " + mLVDOAdStatus;
    }
}
