/*
 * Mutable carrier that a job fills in for its listener. It holds the request and ad-space ids, a
 * numeric status, and either a result object or an error code with an exception.
 */
package ads.banner;

import com.elmelia.ads.lw.LVDOConstants;

/**
 * Outcome of a background job. Status: 0 done, 1 retries exhausted, 2 internal error, 3 offline,
 * 4 pending (the initial value).
 */
public class JobResult {

    public int requestId;
    public int adSpaceId;
    /**
     * Starts at 4 (pending), so a result handed over before setStatus is called reads as
     * unfinished.
     */
    public int status = 4;
    public Object result;
    public LVDOConstants.LVDOErrorCode errorCode;
    public Exception exception;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setAdSpaceId(int adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public LVDOConstants.LVDOErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(LVDOConstants.LVDOErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // The exception is appended only when one was recorded, for example "JobResult(request 7,
        // status 0, error null)".
        return "JobResult(request " + requestId + ", status " + status + ", error " + errorCode
                + (exception != null ? ", " + exception : "") + ")";
    }
}
