package com.valrovex.spinwheel.playquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app in Robolectric as Android would: time passes, each activity the app starts is
 * started from its intent, and each new screen is reported (class, visible text, a PNG under
 * target/screens). Used by the start command and by the tests of whole jobs.
 */
public class AppDriver {

    /** Every screen shown, in order. */
    public final List<Activity> screens = new ArrayList<>();
    /** The back stack, top last, as Android keeps it. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> outsideIntents = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    private final PrintStream out;
    private int shotCount;
    private int authLogs;

    public AppDriver(PrintStream out) {
        this.out = out;
        // Robolectric's media player needs to be told what the app's sounds are: each is short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the manifest's launcher activity, as the home screen would. */
    public AppDriver launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            throw new IllegalStateException("no launcher activity for " + pkg);
        }
        return start(intent);
    }

    public AppDriver start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                    stack.remove(previous);
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            screens.add(controller.get());
            report(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /**
     * Lets up to maxSeconds of app time pass, starting each activity the current one starts,
     * until the app has waited quietly for 5 s of app time.
     */
    public AppDriver settle(int maxSeconds) throws InterruptedException {
        return pass(maxSeconds, 5);
    }

    /**
     * Lets seconds of app time pass, or less once the app has been quiet for quietSeconds of app
     * time and 2 s of real time, with no AsyncTask running (its network calls run in real time).
     * A new screen is acted on as a user would, after 1 s of app time (and 0.5 s of real time) with
     * no AsyncTask running, so that a screen with a countdown has not run out.
     */
    public AppDriver pass(int seconds, int quietSeconds) throws InterruptedException {
        long quietSince = 0;
        long quietSinceReal = System.currentTimeMillis();
        int screensBefore = screens.size();
        for (long t = 0; t < seconds * 1000L; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
            collectToasts();
            if (followStartedActivity() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                quietSince = t;
                quietSinceReal = System.currentTimeMillis();
            } else if (t - quietSince >= quietSeconds * 1000L && System.currentTimeMillis() - quietSinceReal >= 2000
                    || screens.size() > screensBefore && t - quietSince >= 1000 && System.currentTimeMillis() - quietSinceReal >= 500) {
                break;
            }
        }
        return this;
    }

    private boolean followStartedActivity() {
        Activity activity = current();
        if (activity == null) {
            return false;
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            if (!activity.isFinishing()) {
                return false;
            }
            // The screen closed itself: the one below it comes back.
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (current() != null) {
                stack.get(stack.size() - 1).restart().resume();
                screens.add(current());
                report(current());
            }
            return true;
        }
        ComponentName component = next.getComponent();
        if (component != null && component.getPackageName().equals(activity.getPackageName())) {
            start(next);
        } else {
            outsideIntents.add(next);
            out.println("== outside the app: " + next.getAction() + " " + next.getData());
        }
        return true;
    }

    /** The last verification code the Firebase Auth stand-in "sent", from its log. */
    public String lastSmsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        for (int i = logs.size() - 1; i >= 0; i--) {
            Matcher code = Pattern.compile("code is (\\d{6})").matcher(logs.get(i).msg);
            if (code.find()) {
                return code.group(1);
            }
        }
        return null;
    }

    private void collectToasts() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        for (int i = authLogs; i < logs.size(); i++) {
            out.println("   log: " + logs.get(i).msg);
        }
        authLogs = logs.size();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toasts.size(); i < shown.size(); i++) {
            String text = toastText(shown.get(i));
            toasts.add(text);
            out.println("   toast: " + text);
        }
    }

    /** Robolectric keeps a toast's text in its shadow only. */
    private static String toastText(Toast toast) {
        try {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(Shadow.extract(toast));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible texts of a view tree, EditTexts as their text or hint. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            texts.add(edit.getText().length() > 0 ? "[" + edit.getText() + "]" : "[" + edit.getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The dialog showing over the current screen, or null (one that a closed screen left is not). */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == current() ? dialog : null;
    }

    /** The texts of the dialog over the current screen, or "". */
    public String dialogText() {
        return dialog() == null ? "" : texts(dialog().getWindow().getDecorView()).toString();
    }

    /** Prints the current screen (and a dialog over it) and saves its picture. */
    public void report(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        out.println("== screen " + (screens.size()) + ": " + activity.getClass().getSimpleName());
        out.println("   text: " + texts(decor));
        if (dialog() != null) {
            out.println("   dialog: " + dialogText());
        }
        save(decor, String.format("%02d-%s", ++shotCount, activity.getClass().getSimpleName()));
    }

    private void save(View view, String name) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            out.println("   picture: " + file.getPath());
        } catch (Exception e) {
            out.println("   picture failed: " + e);
        }
    }

    /** A view of the current screen (or of a dialog over it) by id name, else by its text. */
    public View find(String idOrText) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) {
                view = byText(root, idOrText);
            }
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no view " + idOrText + " on " + activity.getClass().getSimpleName());
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver type(String idOrText, String text) {
        ((EditText) find(idOrText)).setText(text);
        return this;
    }

    /** Taps a view, or the nearest clickable view around it. */
    public AppDriver click(String idOrText) {
        View view = find(idOrText);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /**
     * Runs steps such as "type email=a@b.c; click signin; back; wait 6", letting the app settle
     * after each click (wait lets that many seconds of app time pass); {sms} in a typed text
     * stands for the last verification code sent.
     */
    public void perform(String steps) throws InterruptedException {
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            out.println("-- " + step);
            if (step.startsWith("type ")) {
                String[] kv = step.substring(5).replace("{sms}", String.valueOf(lastSmsCode())).split("=", 2);
                type(kv[0].trim(), kv[1]);
                continue;
            } else if (step.startsWith("click ")) {
                click(step.substring(6).trim());
            } else if (step.equals("back")) {
                current().onBackPressed();
            } else if (step.startsWith("wait ")) {
                int seconds = Integer.parseInt(step.substring(5).trim());
                pass(seconds, seconds);
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            int before = screens.size();
            settle(30);
            if (screens.size() == before) {
                report(current());
            }
        }
    }
}
