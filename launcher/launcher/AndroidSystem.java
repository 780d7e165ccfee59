/*
 * The Android system's part around the app under Robolectric, for the start command (AppLauncher)
 * and the tests: it starts the activities and services that the app asks for and moves the
 * activities through their lifecycle, keeps the clock going with real time so that delayed work
 * comes due, records what is meant for other apps (browser, settings, choosers) and tells what a
 * screen shows.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class AndroidSystem {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents that the app sends to other apps, such as the browser, settings or a chooser. */
    public final List<Intent> otherApps = new ArrayList<>();
    private final PrintStream out;
    private long clock = System.currentTimeMillis();
    private final Map<View, ShadowWebView.LoadDataWithBaseURL> loadedPages = new WeakHashMap<>();

    /**
     * With an output stream, each screen that comes to the front is described on it.
     */
    public AndroidSystem(PrintStream out) {
        this.out = out;
    }

    /**
     * Starts the app from its launcher intent.
     */
    public Activity startLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        return start(launcher.setClassName(app, info.activityInfo.name));
    }

    public Activity start(Intent intent) {
        startActivity(intent);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void back() {
        top().onBackPressed();
        step();
    }

    /**
     * Runs until nothing has happened for the given time: no started service or activity, no
     * running AsyncTask.
     */
    public void settle(long quietMillis) {
        long deadline = System.currentTimeMillis() + 60000;
        long lastWork = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastWork < quietMillis && System.currentTimeMillis() < deadline) {
            if (step()) {
                lastWork = System.currentTimeMillis();
            }
        }
    }

    /**
     * Runs until the condition holds; fails after the timeout.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what + "\n" + describe());
            }
            step();
        }
    }

    /**
     * One round of the system: the main looper runs what came due, then the services and
     * activities that the app started are started. True when there was work.
     */
    public boolean step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        boolean worked = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
            worked = true;
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
            worked = true;
        }
        worked |= finishActivities();
        if (top() != null) {
            worked |= finishPageLoads(top().getWindow().getDecorView());
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            worked = true;
        }
        if (!worked) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return worked;
    }

    /**
     * Plays the web engine's part: each page that a WebView was given is reported started and
     * finished to its WebViewClient.
     */
    private boolean finishPageLoads(View view) {
        boolean worked = false;
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            WebViewClient client = shadowOf((WebView) view).getWebViewClient();
            if (page != null && client != null && loadedPages.put(view, page) != page) {
                client.onPageStarted((WebView) view, page.baseUrl, null);
                client.onPageFinished((WebView) view, page.baseUrl);
                worked = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                worked |= finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
        return worked;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class
                    .forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            otherApps.add(intent);
            if (out != null) {
                out.println("-> to another app: " + intent + " " + intent.getExtras());
            }
            return;
        }
        Class<? extends Activity> activity;
        try {
            activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == activity) {
                    while (stack.size() > i) {
                        stack.get(i).get().finish();
                        finishActivities();
                    }
                    break;
                }
            }
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent)
                .create().start().postCreate(null).resume();
        stack.add(controller);
        // The services that the activity started begin at once, before its first frame is drawn
        step();
        controller.visible().windowFocusChanged(true);
        if (previous != null) {
            previous.stop();
        }
        if (out != null) {
            out.println(describe());
        }
        finishActivities();
    }

    /**
     * Closes the app: every activity is finished and destroyed, as when its task is removed.
     */
    public void shutDown() {
        for (ActivityController<? extends Activity> controller : stack) {
            controller.get().finish();
        }
        finishActivities();
    }

    private boolean finishActivities() {
        boolean finished = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) {
                    controller.pause();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
                controller.stop().destroy();
                finished = true;
            }
        }
        return finished;
    }

    /**
     * The front activity, the texts that it shows and the dialog above it.
     */
    public String describe() {
        StringBuilder text = new StringBuilder("== Screen: ");
        Activity activity = top();
        if (activity == null) {
            return text.append("none (the app has closed)").toString();
        }
        text.append(activity.getClass().getSimpleName()).append('\n');
        appendTexts(activity.getWindow().getDecorView(), text);
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("  dialog:\n");
            appendTexts(dialog.getWindow().getDecorView(), text);
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                Adapter items = ((AlertDialog) dialog).getListView().getAdapter();
                for (int i = 0; items != null && i < items.getCount(); i++) {
                    text.append("    item: ").append(items.getItem(i)).append('\n');
                }
            }
        }
        return text.toString();
    }

    /**
     * The last dialog shown over the front activity that still shows.
     */
    public Dialog dialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == top()) {
                found = dialog;
            }
        }
        return found;
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("    ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Draws the front activity, with a showing dialog centred on it, into a PNG file.
     */
    public void screenshot(File file) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
