/*
 * Holds one partner's configuration as public mutable fields with plain getters and setters,
 * covering network keys, URLs, type, priority and ordering. Yield and floor are kept as strings
 * and parsed to float on each read, falling back to 0.0 with a logged error when parsing fails.
 * getOrder, getYield and getAdNetworkId feed Mediator's partner comparator, and
 * yieldPriorityEquals matches two partners on yield and priority.
 */
package com.elmelia.ads.lw;

public class Partner {

    public static final String TAG = "Partner";

    public int priority;
    public int adNetworkId;
    public String partnerId;
    public String partnerName;
    public String type;
    public String partnerMediatorClassName;
    public String url;
    public String adURL;
    public String adURLSecure;
    /**
     * Starts true until setIsAdURLSecure changes it.
     */
    public boolean isAdURLSecure=true;
    /**
     * Stored as text, so setYield accepts any string and a bad value shows up only when getYield
     * parses it.
     */
    public String yield ="0.0";
    public String adPlacement;
    public String zoneId;
    public String accountId;
    public String sdkKey;
    public String apiKey;
    public String appKey;
    public String appId;
    public String adUnitId;
    public String adSpaceName;
    /**
     * Text default like yield; getFloor parses it on each read.
     */
    public String floor="0.0";
    /**
     * Starts at -1; this class only stores and returns it.
     */
    public float efficiency=-1;
    /**
     * Exposed through getOrder and setOrder; in Mediator's comparator zero means no explicit
     * order.
     */
    public int multipleInstanceOrder;

    public Partner() {

    }

    public String getAccountId() {
        return accountId;
    }

    public int getAdNetworkId() {
        return adNetworkId;
    }

    public String getAdPlacement() {
        return adPlacement;
    }

    public String getAdSpaceName() {
        return adSpaceName;
    }

    public String getAdURL() {
        return adURL;
    }

    public String getAdURLSecure() {
        return adURLSecure;
    }


    public boolean isAdURLSecure() {
        return isAdURLSecure;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public float getEfficiency() {
        return efficiency;
    }

    public float getFloor() {
        // Float.valueOf throws NumberFormatException for text like abc and NullPointerException
        // for null; both are caught and give 0.0 after logging, so 0.0 can mean a real zero floor
        // or a bad value.
        try {
            return Float.valueOf(floor);
        } catch (Exception ex) {
            ChocolateLogger.e(TAG,"Incorrect floor value.");
        }
        return 0.0f;
    }

    public int getOrder() {
        return multipleInstanceOrder;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerMediatorClassName() {
        return partnerMediatorClassName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public int getPriority() {
        return priority;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public float getYield() {
        try {
            // Parsed on every call, so 1.25 gives 1.25f; failures fall back to 0.0 the same way as
            // getFloor.
            return Float.valueOf(yield);
        } catch (Exception ex) {
            ChocolateLogger.e(TAG,"Incorrect yield value.");
        }

        return 0.0f;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setAccountId(String mAccountId) {
        accountId = mAccountId;
    }

    public void setAdNetworkId(int adNetworkId) {
        this.adNetworkId = adNetworkId;
    }

    public void setAdPlacement(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    public void setAdSpaceName(String adSpaceName) {
        this.adSpaceName = adSpaceName;
    }

    public void setAdURL(String adURL) {
        this.adURL = adURL;
    }

    public void setAdURLSecure(String adURLSecure) {
        this.adURLSecure = adURLSecure;
    }

    public void setIsAdURLSecure(boolean isSecure) {
        this.isAdURLSecure = isSecure;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setEfficiency(float efficiency) {
        this.efficiency = efficiency;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setOrder(int multipleInstanceOrder) {
        this.multipleInstanceOrder = multipleInstanceOrder;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPartnerMediatorClassName(String classname) {
        this.partnerMediatorClassName = classname;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSdkKey(String key) {
        this.sdkKey = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setYield(String yield) {
        this.yield = yield;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return this.partnerName + " id: " + this.partnerId + "type: " + this.type
                + " adUnitId: [" + this.adUnitId
                + "] accountId [" + this.accountId
                + "] zoneId [" + this.zoneId
                + "] adSpaceName [" + this.adSpaceName
                + "] adPlacement [" + this.adPlacement
                + "]  sdkKey [" + this.sdkKey
                + "] apiKey [" + this.apiKey
                + "] appKey [" + this.appKey
                + "] appId [" + this.appId + "]";
    }

    public boolean yieldPriorityEquals(Partner cpmMediator) {
        // Float.compare is exact: 0.1 and 0.10 match because they parse to the same float, but 0.0
        // and -0.0 do not, and two unparsable yields match as 0.0. Priorities must also be equal.
        return Float.compare(cpmMediator.getYield(),getYield()) == 0 && cpmMediator.getPriority() == getPriority();
    }
}
