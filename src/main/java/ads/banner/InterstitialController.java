/*
 * Holds a parsed VAST result until showAd hands it to ChocolateAdActivity, then turns that
 * activity's broadcasts into calls on the AdEventListener. loadAd must come before showAd, which
 * reads parser. setAdListener must come before both, because loadAd and the receiver call the
 * listener without a null check. A receiver is registered on each showAd and removed by destroy,
 * which the Close and Fail messages call themselves.
 */
package ads.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elmelia.ads.lw.ChocolateAdActivity;
import com.elmelia.ads.lw.LVDOConstants;
import com.elmelia.ads.lw.VASTXmlParser;

/**
 * A loaded house (VAST or VPAID) full-screen ad. showAd() opens ChocolateAdActivity, whose local
 * broadcasts ("Load", "Click", "Close", "Fail") come back here as the ad's events.
 */
public class InterstitialController {

    /**
     * Both sides must use this action and extra key. Broadcasts with another action never reach
     * the receiver, and an unrecognised message value is ignored.
     */
    public static final String ACTION = "com.elmelia.ads.lw.CHOCOLATE_BROADCAST";
    public static final String MESSAGE = "ChocolateLocalBroadcastMessage";

    public final Activity activity;
    public final boolean isRewarded;
    public AdEventListener listener;
    public VASTXmlParser parser;
    public boolean loaded;
    public BroadcastReceiver receiver;

    public InterstitialController(Activity activity, boolean isRewarded) {
        this.activity = activity;
        this.isRewarded = isRewarded;
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(VASTXmlParser parser) {
        this.parser = parser;
        // The flag is set before notifying, so a listener that checks isAdLoaded inside onAdLoaded
        // sees true.
        loaded = true;
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        // The flag is cleared at once, so isAdLoaded reports false from here on, even if the
        // activity later fails.
        loaded = false;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra(MESSAGE);
                if ("Load".equals(message)) {
                    listener.onAdStarted(InterstitialController.this);
                } else if ("Click".equals(message)) {
                    listener.onAdClicked(InterstitialController.this);
                } else if ("Close".equals(message)) {
                    // The receiver is unregistered before the listener is notified, so an ad shown
                    // from onAdClosed registers a fresh receiver without the old one still
                    // listening.
                    destroy();
                    listener.onAdClosed(InterstitialController.this);
                } else if ("Fail".equals(message)) {
                    destroy();
                    listener.onAdFailed(InterstitialController.this, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ACTION));
        Intent intent = new Intent(activity, ChocolateAdActivity.class);
        intent.putExtra("extra_ad_reward", isRewarded);
        intent.putExtra("extra_is_vpaid", parser.vpaid);
        // A VPAID ad passes only its vpaidData, while plain VAST passes the whole parser as the
        // extra.
        if (parser.vpaid) {
            intent.putExtra("extra_vast_data", parser.vpaidData);
        } else {
            intent.putExtra("extra_vast_data", parser);
        }
        activity.startActivity(intent);
    }

    public void destroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
