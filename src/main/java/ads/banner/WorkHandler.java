package ads.banner;

import android.app.Application;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.TrackingManager;

/**
 * The work ChocolateJobIntentService is handed, on its background thread: the screen turning on
 * or off (from ScreenStateReceiver) starts the upload of the stored tracking rows.
 */
public class WorkHandler {

    public static void handle(Application application, JobIntentService service, Intent intent) {
        String action = intent.getAction();
        ChocolateLogger.d("WorkHandler", "handle: " + action);
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            TrackingManager.enqueueWork(application);
        }
    }
}
