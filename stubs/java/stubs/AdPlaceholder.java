package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in art shared by the ad-network stand-ins in stubs/: no ad service is reached here, so a
 * "creative" is a plain placeholder. A full-screen ad is a dialog that the user closes; a banner
 * is a plain coloured strip. Callbacks run on the main thread, as the real SDKs deliver them.
 */
public final class AdPlaceholder {

    /** The application whose screens are watched, and its screen on top. */
    private static Application watched;
    private static Activity top;

    private AdPlaceholder() {
    }

    /**
     * A real network shows a full-screen ad in an activity of its own, over whatever screen is on
     * top when show() is called; the stand-in watches the app's screens to do the same.
     */
    public static synchronized void watchScreens(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (watched == application) {
            return;
        }
        watched = application;
        top = context instanceof Activity ? (Activity) context : null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                top = activity;
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static synchronized Context screenOnTop(Context context) {
        return top != null && !top.isFinishing() && !top.isDestroyed() ? top : context;
    }

    /** Runs the callback on the main thread, after the current message. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** A plain banner strip naming the network. */
    public static View banner(Context context, String network) {
        TextView view = new TextView(context);
        view.setText(network + " test ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    /** Makes a native ad's view report a tap as its click, and its first showing as its impression. */
    public static void track(View view, Runnable onClick, Runnable onImpression) {
        view.setOnClickListener(v -> onClick.run());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View attached) {
                onImpression.run();
            }

            public void onViewDetachedFromWindow(View detached) {
            }
        });
    }

    /**
     * Opens a full-screen placeholder over the screen on top. A tap on the ad text reports onClick; the Close button, or
     * back, closes it and reports onClosed.
     */
    public static Dialog showFullScreen(Context caller, String network, Runnable onClick, Runnable onClosed) {
        Context context = screenOnTop(caller);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        TextView text = new TextView(context);
        text.setText(network + " test ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        text.setPadding(40, 40, 40, 40);
        if (onClick != null) {
            text.setOnClickListener(v -> onClick.run());
        }
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        box.addView(text);
        box.addView(close);
        dialog.setContentView(box);
        dialog.setOnDismissListener(d -> {
            if (onClosed != null) {
                onClosed.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
