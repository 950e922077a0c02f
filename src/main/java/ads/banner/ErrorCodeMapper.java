package ads.banner;

import com.elmelia.ads.lw.LVDOConstants.LVDOErrorCode;

/** Maps Google Mobile Ads error codes (0 internal, 1 invalid request, 2 network, 3 no fill). */
public class ErrorCodeMapper {

    public static LVDOErrorCode toErrorCode(int googleErrorCode) {
        switch (googleErrorCode) {
            case 1:
                return LVDOErrorCode.INVALID_REQUEST;
            case 2:
                return LVDOErrorCode.NETWORK_ERROR;
            case 3:
                return LVDOErrorCode.NO_FILL;
            default:
                return LVDOErrorCode.INTERNAL_ERROR;
        }
    }
}
