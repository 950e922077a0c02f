package com.elmelia.ads.lw;

import ads.banner.WorkHandler;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * An {@link androidx.core.app.JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 * @see androidx.core.app.JobIntentService
 */
public class ChocolateJobIntentService extends JobIntentService {

    /**
     * Unique job ID for this service
     */
    public static final int JOB_ID = 1000;

    /**
     * Enqueues the given work for this service.
     * @param context
     * @param work
     */
    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService requires every enqueue for this class to use the same job ID, and that
        // ID must not clash with other job IDs in the app.
        enqueueWork(context, ChocolateJobIntentService.class, JOB_ID, work);
    }

    /**
     * Handles the enqueued work on a background thread.
     *
     * @param intent
     */
    @Override
    public void onHandleWork(Intent intent) {
        // This runs on the service's background thread, not the main thread.
        WorkHandler.handle(getApplication(), this, intent);
    }

}
