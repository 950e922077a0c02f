package com.elmelia.ads.lw;

/**
 * Constants and process-wide values shared by the SDK.
 */
public class LVDOConstants {

    /** The advertising id, filled in by MediationState once the lookup has run. */
    public static String ADIDENTIFIER;
    public static boolean IS_DEVICE_DO_NOT_TRACK;

    public enum LVDOErrorCode {
        INTERNAL_ERROR, NO_FILL, INVALID_REQUEST, NETWORK_ERROR, AD_EXPIRED, SECURITY_ERROR,
        TOO_MANY_MEDIATION_REQUESTS, SDK_NOT_INITIALIZED, VIDEO_PLAYBACK_ERROR, AD_ALREADY_SHOWN
    }

    /**
     * Partner names as the config server spells them: toString() is compared with
     * Partner.getPartnerName().
     */
    public enum PARTNER {
        ALL, CHOCOLATE, GOOGLE, GOOGLEADMOB, FACEBOOK, ADCOLONY, YAHOO, APPLOVIN, UNITY, TAPJOY,
        AMAZON, CRITEO, VUNGLE;

        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    /**
     * Status of one mediator in an auction, with the status and measure tokens its tracking URLs
     * carry.
     */
    public enum AdStatus {
        AD_AVAILABLE("fill", "si"),
        AD_AVAILABLE_AFTER_AUCTION("fill", "si_to"),
        WON("win", "won"),
        RESPONSE_EMPTY("nofill", "ui"),
        TIMEOUT("nofill", "to"),
        AD_NOT_AVAILABLE_AFTER_AUCTION("nofill", "ui_to"),
        NETWORK_FAILURE("error", "ne"),
        REQUEST_FAILURE("error", "er"),
        CONCURRENT_REJECT("reject", "cr"),
        CAP_REACHED("reject", "cap"),
        PACE_LIMITED("reject", "pace"),
        AD_DISABLED("reject", "dis"),
        RECYCLED("fill", "rc"),
        VIEW_IMPRESSION("event", "vi"),
        CLICK_IMPRESSION("event", "ci"),
        AD_EXPIRE_EVENT("event", "exp");

        private final String status;
        private final String measure;

        AdStatus(String status, String measure) {
            this.status = status;
            this.measure = measure;
        }

        public String getStatus() {
            return status;
        }

        public String getMeasure() {
            return measure;
        }

        /** The measure that a tracking call for this status reports. */
        public String getValue() {
            return measure;
        }
    }
}
