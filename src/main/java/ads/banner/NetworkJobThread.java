/*
 * Runs one network request for an ad space on its own thread and reports a JobResult to a
 * MessageHandler. run() checks memory, the retry count and connectivity, starts a five-second
 * timer, then execute() calls the subclass's sendRequest and handleResponse before finish()
 * delivers the result. If the timer fires while the result status is still 4, retry() reruns run()
 * on a worker thread. The request thread and a retry can then both reach finish(), and they share
 * the result, the timer and the handler.
 */
package ads.banner;

import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdUtil;
import com.elmelia.ads.lw.LVDOConstants;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

abstract public class NetworkJobThread extends Thread {

    public final String requestUrl;
    /**
     * Shared by every attempt and by the timer; its status decides whether the timeout retries,
     * and finish() hands this same object to the handler.
     */
    public final JobResult result = new JobResult();
    public Timer timer;
    public long startTime;

    /**
     * Keeps track of number of times network hit is retried
     */
    public int retryCounter;

    /**
     * Result handler for final result. Can be null.
     */
    public MessageHandler responseHandler;

    public NetworkJobThread(MessageHandler responseHandler, String requestUrl, int adSpaceId) {
        this.responseHandler = responseHandler;
        this.requestUrl = requestUrl;
        // The ad space id is stored up front, so error results also carry it.
        result.setAdSpaceId(adSpaceId);
    }

    public void startJob() {
        start();
    }

    abstract public void handleResponse(String requestUrl, JobResult result);
    abstract public String sendRequest(String requestUrl) throws Exception;

    public final void startTimeout() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                int jobRequestStatus = result.getStatus();
                // Any status other than 4 means an outcome was already recorded, so the timeout
                // does nothing.
                if (jobRequestStatus != 4) {
                    ChocolateLogger.d("NetworkJobThread", "TimerTask web service finished already. Do nothing. " + result);
                } else {
                    ChocolateLogger.d("NetworkJobThread", "TimerTask encountered timeout. Retry. " + result);
                    retry();
                }
            }
        };
        // Each attempt gets a new Timer; finish() cancels and clears whichever one is current.
        timer = new Timer();
        final long timeoutPeriodMillis = 5 * 1000;
        timer.schedule(timerTask, timeoutPeriodMillis);
        ChocolateLogger.d("NetworkJobThread", "TimerTask started " + result);
    }

    // runs the job again on a worker thread
    public final void retry() {
        LVDOAdUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // The count rises before run() checks it. The first timeout's rerun sees 1 and
                // sends again; the second makes it 2, so run() finishes with status 1 and a
                // network error.
                retryCounter++;
                ChocolateLogger.d("NetworkJobThread", "Retrying NetworkHandler retryCounter: " + retryCounter);
                NetworkJobThread.this.run();
            }
        });
    }

    @Override
    public void run() {
        if (LVDOAdUtil.isLowMemory()) {
            final String message = "low memory, do not attempt mediation";
            ChocolateLogger.e("NetworkJobThread", message);
            finishWithError(2, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR, null);
            return;
        } else {
            if (retryCounter >= 2) {
                finishWithError(1, LVDOConstants.LVDOErrorCode.NETWORK_ERROR, null);
                return;
            }
            if (!LVDOAdUtil.isInternetAvailable(Chocolate.getApplicationContext())) {
                finishWithError(3, LVDOConstants.LVDOErrorCode.NETWORK_ERROR, null);
                return;
            }
        }

        // keep the first start time across retries
        startTime = startTime == 0 ? System.currentTimeMillis() : startTime;
        // The timeout is armed before the blocking request, so a request that hangs still leads to
        // a retry.
        startTimeout();
        try {
            execute();
        } catch (IOException e) {
            // An IOException is only logged and the job is not finished here; the pending timer's
            // status check then decides whether to retry.
            ChocolateLogger.e("NetworkJobThread", "NetworkHandler failed 1: " + e);
        } catch (Exception e) {
            ChocolateLogger.e("NetworkJobThread", "NetworkHandler failed 2: ", e);
            finishWithError(2, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR, e);
        }
    }

    public final void execute() throws Exception {
        final String responseData = sendRequest(requestUrl);
        // The response is passed on only when a handler is still set, and finish() clears the
        // handler after delivering.
        if (responseHandler != null) {
            handleResponse(responseData, result);
        }
        finish();
    }

    public final void finishWithError(int status, LVDOConstants.LVDOErrorCode errorCode, Exception e) {
        result.setStatus(status);
        result.setErrorCode(errorCode);
        result.setException(e);
        finish();
    }

    // The timeout's retry can run beside a request that still answers, so one at a time finishes.
    public final synchronized void finish() {
        // Cancelling stops a pending timeout from retrying a job that already finished.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (responseHandler != null) {
            responseHandler.onResult(result);
        }
        ChocolateLogger.d("NetworkJobThread", "finish()  result: " + result + "  Total time: " + (System.currentTimeMillis() - startTime) + " remoteResponseHandler: " + responseHandler);
        // Clearing the handler means a later finish() call does not deliver the result to it
        // again.
        responseHandler = null;
    }
}
