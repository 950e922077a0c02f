/*
 * Holds one ad configuration as a mutable bean. Every field is public and also has a getter, and
 * most have a setter, so callers may fill it either way. Defaults are an empty partner list, ads
 * enabled, zero pace and cap limit, false for s2sEnabled, and null for the strings and the cap
 * interval until they are set. Only setCapLimit changes the value it is given.
 */
package ads.banner;

import com.elmelia.ads.lw.Partner;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {

    /**
     * Two possible values for capInterval, which stays null until setCapInterval assigns one.
     */
    public enum CapInterval {
        hour,
        day
    }

    /**
     * Starts empty rather than null, so getPartners can be iterated before any setter runs;
     * setPartners replaces the list itself, including with null.
     */
    public List<Partner> partners = new ArrayList<>();
    public String auctionId;
    public String trkUrl;
    public String tracker;
    public String trackerEndPoint;
    public boolean s2sEnabled;
    public String rewardAdCompleteUrl;
    public String coppa;
    public String secret;
    public int pace;
    /**
     * Ads count as enabled unless setAdEnabled(false) is called or the field is assigned.
     */
    public boolean adEnabled = true;
    public int capLimit;
    public AdConfig.CapInterval capInterval;
    public AdConfig() {
    }

    public String getAuctionId() {
        return auctionId;
    }

    public List<Partner> getPartners() {
        return partners;
    }

    public String getTrkUrl() {
        return trkUrl;
    }

    public String getTracker() {
        return tracker;
    }

    public String getRewardAdCompleteUrl() {
        return rewardAdCompleteUrl;
    }

    public boolean isS2sEnabled() {
        return s2sEnabled;
    }

    public String getCoppa() { return coppa; }

    public String getTrackerEndPoint() { return trackerEndPoint; }

    public String getSecret() { return secret; }

    public int getCapLimit() { return capLimit; }

    public AdConfig.CapInterval getCapInterval() { return capInterval; }

    public int getPace() {
        return pace;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    @Override
    public String toString() {
        // Lists every field except partners on one line.
        return "auctionId: " + auctionId
                + " trkUrl: " + trkUrl
                + " tracker: " + tracker
                + " trackerEndPoint: " + trackerEndPoint
                + " isS2SEnabled: " + s2sEnabled
                + " rewardAdCompleteUrl: " + rewardAdCompleteUrl
                + " mCoppa: " + coppa
                + " secret: " + secret
                + " capLimit: " + capLimit
                + " capInterval: " + capInterval
                + " pace: " + pace
                + " ad_enabled: " + adEnabled;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public void setRewardAdCompleteUrl(String rewardAdCompleteUrl) {
        this.rewardAdCompleteUrl = rewardAdCompleteUrl;
    }

    public void setCoppa(String coppa) { this.coppa = coppa; }

    public void setTrackerEndPoint(String trackerEndPoint) { this.trackerEndPoint = trackerEndPoint; }

    public void setSecret(String secret) { this.secret = secret; }

    public void setPartners(List<Partner> partners) {
        this.partners = partners;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public void setS2sEnabled(boolean s2sEnabled) { this.s2sEnabled = s2sEnabled; }

    public void setAdEnabled(boolean adEnabled) { this.adEnabled = adEnabled; }

    public void setCapLimit(int capLimit) {
        // Clamps only from above: 50000 is stored as 43000, while 100, 0 and negative values are
        // stored unchanged; assigning the public field directly skips this clamp.
        this.capLimit = capLimit > 43000 ? 43000 : capLimit;
    }

    public void setCapInterval(AdConfig.CapInterval capInterval) { this.capInterval = capInterval; }
}
