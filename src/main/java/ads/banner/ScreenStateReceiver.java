/*
 * Passes every broadcast it receives to ChocolateJobIntentService and then queues TrackingManager
 * work.
 */
package ads.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmelia.ads.lw.ChocolateJobIntentService;
import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.TrackingManager;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            ChocolateLogger.d("ScreenStateReceiver", "action: " + intent.getAction());
            ChocolateJobIntentService.enqueueWork(context, intent);
            TrackingManager.enqueueWork(context);
        } catch (final Throwable t) {
            ChocolateLogger.e("ScreenStateReceiver", "onReceive failed: ", t);
        }
    }
}
