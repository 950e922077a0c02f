package stubs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

    private AdPlaceholder() {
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

    /**
     * Opens a full-screen placeholder. A tap on the ad text reports onClick; the Close button, or
     * back, closes it and reports onClosed.
     */
    public static Dialog showFullScreen(Context context, String network, Runnable onClick, Runnable onClosed) {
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
