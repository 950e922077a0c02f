/*
 * Holds per-request targeting and app details in plain fields, set through fluent setters that
 * return the same instance for chaining. The constructor passes the context to
 * Chocolate.captureContext and keeps no reference to it. Partner filtering is the only logic here:
 * isPartnerNameQualified checks a candidate name against the partner list, and an empty list or
 * ALL admits every partner.
 */
package com.elmelia.ads.lw;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Targeting and app details for one ad request. Unset values are null.
 */
public class LVDOAdRequest {

    public enum LVDOGender {
        MALE, FEMALE
    }

    public enum LVDOMartialStatus {
        SINGLE, MARRIED
    }

    public enum COPPA {
        ENABLE, DISABLE
    }

    private String appStoreUrl;
    private String requester;
    private String appDomain;
    private String appName;
    private String category;
    private String publisherDomain;
    private String userAgent;
    private String age;
    private LVDOGender gender;
    private LVDOMartialStatus maritalStatus;
    /**
     * Kept as text; it stays null until setCOPPAConfig is first called.
     */
    private String coppa;
    private boolean testMode;
    /**
     * Both lists are final, and their getters hand out the live objects, so callers fill or change
     * them through what they get back.
     */
    private final List<String> testDevices = new ArrayList<>();
    private final List<LVDOConstants.PARTNER> partnerNames = new ArrayList<>();

    public LVDOAdRequest(Context context) {
        Chocolate.captureContext(context);
    }

    public LVDOAdRequest setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
        return this;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public LVDOAdRequest setRequester(String requester) {
        this.requester = requester;
        return this;
    }

    public String getRequester() {
        return requester;
    }

    public LVDOAdRequest setAppDomain(String appDomain) {
        this.appDomain = appDomain;
        return this;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public LVDOAdRequest setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public LVDOAdRequest setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public LVDOAdRequest setPublisherDomain(String publisherDomain) {
        this.publisherDomain = publisherDomain;
        return this;
    }

    public String getPublisherDomain() {
        return publisherDomain;
    }

    /**
     * Unlike most setters here, this one returns void and cannot be chained.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAge() {
        return age;
    }

    public LVDOGender getGender() {
        return gender;
    }

    public LVDOMartialStatus getMaritalStatus() {
        return maritalStatus;
    }

    /** "true", "false", or null when no COPPA setting was made. */
    public String getCOPPAConfig() {
        return coppa;
    }

    public void setCOPPAConfig(COPPA value) {
        // Only ENABLE gives "true"; DISABLE and a null argument both give "false".
        coppa = value == COPPA.ENABLE ? "true" : "false";
    }

    public boolean isTestModeEnabled() {
        return testMode;
    }

    public Collection<String> getTestDevices() {
        return testDevices;
    }

    public List<LVDOConstants.PARTNER> getPartnerNames() {
        return partnerNames;
    }

    /** True when no partners were named, ALL was named, or this partner was named. */
    public boolean isPartnerNameQualified(String partnerName) {
        // No named partners means no restriction. ALL anywhere in the list has the same effect.
        if (partnerNames.isEmpty() || partnerNames.contains(LVDOConstants.PARTNER.ALL)) {
            return true;
        }
        for (LVDOConstants.PARTNER partner : partnerNames) {
            // Compares PARTNER.toString(), which is lower case, exactly against the name. For
            // example, FACEBOOK matches "facebook" but not "Facebook", and a null name matches
            // nothing.
            if (partner.toString().equals(partnerName)) {
                return true;
            }
        }
        return false;
    }
}
