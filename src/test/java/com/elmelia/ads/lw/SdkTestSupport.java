package com.elmelia.ads.lw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import ads.banner.InternalRewardedAd;
import ads.banner.SdkManager;
import stubs.adserver.AdServer;

/** Helpers for the SDK tests: wait on background work, and start each test uninitialized. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Starts the ad-server stand-in on a free port with the data file, and points the SDK at it. */
    public static AdServer startAdServer(Path data) throws IOException {
        AdServer adServer = new AdServer(data).start(0);
        AdServer.trustInThisProcess();
        System.setProperty("chocolate.config.url", adServer.configUrl());
        return adServer;
    }

    public static void stopAdServer(AdServer adServer) {
        adServer.stop();
        System.clearProperty("chocolate.config.url");
    }

    /**
     * A request that names Google alone: the prefetch that a dismissal starts then does not skip
     * the partner just shown, the only one the app key names.
     */
    static LVDOAdRequest googleOnly(Context context) {
        LVDOAdRequest request = new LVDOAdRequest(context);
        request.getPartnerNames().add(LVDOConstants.PARTNER.GOOGLE);
        return request;
    }

    /** Runs the main looper until the condition holds, for up to 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Initializes the SDK with the app key, and waits until it has started the partners. */
    static void init(Activity activity, String appKey) throws InterruptedException {
        final boolean[] answered = {false};
        SdkManager.getInstance().init(activity, appKey, null, new InitCallback() {
            public void onSuccess() {
                answered[0] = true;
            }

            public void onError(String message) {
                answered[0] = true;
            }
        });
        waitFor(() -> answered[0]);
    }

    /** SdkManager is a process-wide singleton; each test starts from a fresh, uninitialized one. */
    public static void resetSdk() throws Exception {
        Field initialized = SdkManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(SdkManager.getInstance(), false);
        SdkManager.autoClose = false;
        SdkManager.testAdsEnabled = false;
        // nor a request left waiting, an ad cached or a partner started by an earlier test
        Field inProgress = MediationStateManager.class.getDeclaredField("inProgress");
        inProgress.setAccessible(true);
        ((java.util.Set<?>) inProgress.get(null)).clear();
        InternalRewardedAd.lastRequestTime = 0;
        InternalRewardedAd.cachedAd = null;
        InternalRewardedAd.cachedPartner = null;
        LVDOBannerAd.clearPrefetchCache();
        ads.banner.AdCache.fetcherTasks.clear();
        // the auction store of this test's app, not of the first one
        ads.banner.AuctionDb.instance = null;
        ads.banner.InternalBannerAd.pendingRequests.set(0);
        CriteoMediator.isInitialized = false;
        VungleMediator.sIsGDPRInitialized = false;
        AdColonyMediator.sAdColonyInterstitial = null;
        AdColonyMediator.sAdColonyRewarded = null;
        TapjoyMediator.rewardedPlacement = null;
        TapjoyMediator.interstitialPlacement = null;
        Field connected = com.tapjoy.Tapjoy.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.setBoolean(null, false);
    }

    /**
     * Plays the video as the device would: prepared with the given length, then playing in 1 s
     * steps (each given time to be seen) up to untilMs, and completed if that is the end.
     */
    static void playVideo(VideoView video, int lengthMs, int untilMs) throws InterruptedException {
        ShadowVideoView device = shadowOf(video);
        device.setDuration(lengthMs);
        device.getOnPreparedListener().onPrepared(null);
        for (int position = 0; position <= Math.min(untilMs, lengthMs); position += 1000) {
            video.seekTo(position);
            long end = System.currentTimeMillis() + 700;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        }
        if (untilMs >= lengthMs) {
            device.getOnCompletionListener().onCompletion(null);
        }
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view in the ad that a tap reaches. */
    static View tappable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
