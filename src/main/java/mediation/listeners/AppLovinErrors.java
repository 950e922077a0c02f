package mediation.listeners;

import com.elmelia.ads.lw.LVDOConstants;

/** AppLovin's load error codes as the SDK's error codes, as NativeAdHandler.reportError maps them. */
final class AppLovinErrors {

    private AppLovinErrors() {
    }

    static LVDOConstants.LVDOErrorCode toErrorCode(int errorCode) {
        switch (errorCode) {
            case 204:
                return LVDOConstants.LVDOErrorCode.NO_FILL;
            case -103:
                return LVDOConstants.LVDOErrorCode.NETWORK_ERROR;
            case -900:
                return LVDOConstants.LVDOErrorCode.INVALID_REQUEST;
            default:
                return LVDOConstants.LVDOErrorCode.INTERNAL_ERROR;
        }
    }
}
