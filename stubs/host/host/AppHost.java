package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.Signature;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import standin.StandInServer;

/**
 * The start: runs the app under Robolectric, its host here, from the manifest's launcher activity,
 * with the stand-in server. Each line on standard input is either a call of the game's JS into
 * demo.JSBridge ("JsInited {"value":1}", "loading 45") or one of the device's commands:
 * tap ID, type ID TEXT, press ID, drag ID X Y, back, texts, png FILE, js NAME.METHOD [ARG...], nav URL,
 * wait MS (app time and real time), quit.
 * After each line the main looper runs (2 s of app time) and background requests are waited for;
 * every script the app sends to JS is printed as "js> ...".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = pointApp(StandInServer.start());
        System.out.println("stand-in server: " + server.url());
        // The process's own handler, which the device's runtime sets: it reports the crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("crash> " + thread.getName() + ": " + e));
        // The device's battery, as a phone announces it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The device's clock shows the time of day (the framework's own clock would start in 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        settle(2000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                long time = command(line);
                settle(time);
            } catch (Throwable e) {
                System.out.println("error> " + e);
                settle(0);
            }
        }
    }

    /** A self-signed debug certificate (CN=Android Debug), DER in base64. */
    static final String DEBUG_CERTIFICATE = "MIICDjCCAXegAwIBAgIIOBiayK3DmugwDQYJKoZIhvcNAQELBQAwNzELMAkGA1UEBhMCVVMxEDAOBgNVBAoTB0FuZHJvaWQxFjAUBgNVBAMTDUFuZHJvaWQgRGVidWcwIBcNMjYxMjE3MDg1MjA2WhgPMjA1NDA1MDQwODUyMDZaMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCSo6BHWJJ3iVmqgIhXK86SNPutogVZoX8npcusI6ZcpjC5vC/ugVNLNYpAExYRY5FFVl/Dpga83cqktEoPrNMOWq2GYV3bZdN0R7xlnxJmunNvPHCrqU2YNDUwXbOPKYikXQQb3yACSzil3XKrRWiI0NJNjXsFeHEGAJqkvqi6uQIDAQABoyEwHzAdBgNVHQ4EFgQU8A4L5FU6tQQQ5dKzpsAXlXqyKDwwDQYJKoZIhvcNAQELBQADgYEAYkR1UxESKElsy9ePdMV1od+VFwwdvqMNXyHi/boEnoLuYm3c5faowJjwGN3vN2fwZgbJp5CdUj84nzgzl9C4pEZxGyvAfFlGcrLzYNE4Zh03raRkZs18mrkjy/DYQvfWkIeLcTgy6kyNwAFtS4bY09Exv4wckjEQs98SKmRdq7I=";

    /**
     * Points the app's setting, the manifest meta-data lenovo.sdk.server, at the stand-in server,
     * which may run on another port than the manifest names (-Dstandin.port=0). Tests call it too.
     */
    public static StandInServer pointApp(StandInServer server) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("lenovo.sdk.server", server.url());
        // As a device installs it, the app carries its signing certificate (a debug key's).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(java.util.Base64.getDecoder().decode(DEBUG_CERTIFICATE))};
        // The account server's address service, in the account address cache (ldsCache "lds").
        app.getSharedPreferences("ldsCache", Context.MODE_PRIVATE).edit().putString("lds", server.url() + "/").commit();
        return server;
    }

    private long command(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                // "tap ID N": the Nth view on screen with that id (the cells of a grid or list share one)
                String[] idNth = rest.split(" ");
                find(idNth[0], idNth.length > 1 ? Integer.parseInt(idNth[1]) : 1).performClick();
                break;
            case "type":
                String[] idText = rest.split(" ", 2);
                ((TextView) find(idText[0])).setText(idText.length > 1 ? idText[1] : "");
                break;
            case "press":
                touch(find(rest), null, 0);
                break;
            case "drag":
                String[] idXY = rest.split(" ");
                touch(find(idXY[0]), new int[]{Integer.parseInt(idXY[1]), Integer.parseInt(idXY[2])}, 500);
                break;
            case "back":
                Dialog dialog = topDialog();
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(event);
                    } else {
                        top().dispatchKeyEvent(event);
                    }
                }
                break;
            case "texts":
                for (View root : windows()) {
                    printTexts(root);
                }
                // A toast and the clipboard, as a person would see or paste them.
                if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
                    System.out.println("toast> " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                }
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip()) {
                    System.out.println("clipboard> " + clipboard.getPrimaryClip().getItemAt(0).getText());
                }
                break;
            case "png":
                View root = windows().get(0);
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(rest)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("png> " + rest + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
                break;
            case "js":
                callJavascriptInterface(rest);
                break;
            case "nav":
                WebView webView = webView();
                if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, rest)) {
                    webView.loadUrl(rest);
                }
                break;
            case "wait":
                // A person's pause: real time passes too, for the screens that read the wall clock
                // (the login screens' double-click guards).
                long pause = Long.parseLong(rest);
                Thread.sleep(pause);
                return pause;
            default:
                // A call of the game's JS into the bridge: method name and its one argument.
                Object answer = ExportJavaFunction.call("demo.JSBridge", words[0], rest);
                if (answer != null) {
                    System.out.println("return> " + answer);
                }
        }
        return 2000;
    }

    /**
     * Runs the main looper through the given app time in steps, waiting for background work at
     * each step; starts the activities the app asked for and ends the finished ones.
     */
    private void settle(long time) throws Exception {
        long step = 100;
        for (long passed = 0; ; passed += step) {
            for (int i = 0; i < 200 && !idle(); i++) {
                Thread.sleep(10);
            }
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(started);
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> done = activities.get(i);
                if (!done.get().isFinishing()) {
                    continue;
                }
                boolean wasTop = i == activities.size() - 1;
                activities.remove(i);
                (wasTop ? done.pause().stop() : done).destroy();
                System.out.println("activity> finished " + done.get().getClass().getName());
                if (wasTop && !activities.isEmpty()) {
                    // An activity started for a result hands it back to the one that asked.
                    Activity caller = activities.get(activities.size() - 1).get();
                    try {
                        shadowOf(caller).receiveResult(done.get().getIntent(),
                                shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // a plain start: nothing to hand back
                    }
                    activities.get(activities.size() - 1).restart().resume();
                }
            }
            for (String script : ConchJNI.takeScripts()) {
                System.out.println("js> " + script);
            }
            if (passed >= time) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        if (activities.isEmpty()) {
            System.out.println("app> no activity left");
        }
        System.out.flush();
    }

    /**
     * True when the main looper has nothing due and no background request is running.
     */
    private boolean idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException | Error e) {
            // As on a device, a throw on the main thread goes to its uncaught-exception handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        if (app.cache.TaskExecutor.executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) app.cache.TaskExecutor.executor;
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("calvevia-request")) {
                return false;
            }
            // A thread the app starts itself (new Thread(), e.g. the login worker) while it works;
            // one that sleeps (waiting for the user) does not count.
            Thread.State state = thread.getState();
            if (thread.getName().startsWith("Thread-") && !thread.isDaemon()
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return false;
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    private void open(Intent intent) throws Exception {
        Class<?> type;
        try {
            type = Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            System.out.println("intent> " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
            return;
        }
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
        activities.add(controller);
        System.out.println("activity> " + type.getName());
    }

    private Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (onTop(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * A dialog is on screen while it shows over the top activity.
     */
    private boolean onTop(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return dialog.isShowing() && !activities.isEmpty() && context == top();
    }

    /**
     * The windows on screen, top first: showing dialogs, then the top activity.
     */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (onTop(shown.get(i)) && !roots.contains(shown.get(i).getWindow().getDecorView())) {
                roots.add(shown.get(i).getWindow().getDecorView());
            }
        }
        if (!activities.isEmpty()) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private View find(String idName) {
        return find(idName, 1);
    }

    private View find(String idName, int nth) {
        for (String pkg : new String[]{RuntimeEnvironment.getApplication().getPackageName(), "android"}) {
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", pkg);
            if (id == 0) {
                continue;
            }
            List<View> shown = new ArrayList<>();
            for (View root : windows()) {
                collect(root, id, shown);
            }
            if (shown.size() >= nth) {
                return shown.get(nth - 1);
            }
        }
        throw new IllegalArgumentException("no view on screen with id " + idName + (nth > 1 ? " #" + nth : ""));
    }

    private void collect(View view, int id, List<View> shown) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            shown.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, shown);
            }
        }
    }

    /**
     * A finger on the view's visible centre: pressed, moved over ms to the point X Y of the window
     * (when given) and lifted there; for views that read touches rather than clicks.
     */
    private void touch(View view, int[] to, long ms) {
        Rect visible = new Rect();
        view.getGlobalVisibleRect(visible);
        View root = view.getRootView();
        float x = visible.centerX();
        float y = visible.centerY();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = to == null ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / steps));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (to[0] - x) * i / steps, y + (to[1] - y) * i / steps, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                to == null ? x : to[0], to == null ? y : to[1], 0));
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("text> " + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private WebView webView() {
        for (View root : windows()) {
            WebView webView = findWebView(root);
            if (webView != null) {
                return webView;
            }
        }
        throw new IllegalStateException("no web view on screen");
    }

    private WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * "js NAME.METHOD ARG..." calls what the page's script would call on the interface that the
     * screen registered under NAME; the arguments are split on spaces ("js NAME" lists the names).
     */
    private void callJavascriptInterface(String text) throws Exception {
        WebView webView = webView();
        String[] words = text.split(" ");
        String[] target = words[0].split("\\.", 2);
        if (target.length < 2) {
            Field field = shadowOf(webView).getClass().getDeclaredField("javascriptInterfaces");
            field.setAccessible(true);
            System.out.println("js> interfaces " + ((Map<?, ?>) field.get(shadowOf(webView))).keySet());
            return;
        }
        Object target0 = shadowOf(webView).getJavascriptInterface(target[0]);
        for (Method method : target0.getClass().getMethods()) {
            if (method.getName().equals(target[1]) && method.getParameterTypes().length == words.length - 1) {
                Object[] values = new Object[words.length - 1];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    values[i] = type == int.class ? (Object) Integer.parseInt(words[i + 1])
                            : type == boolean.class ? (Object) Boolean.parseBoolean(words[i + 1]) : words[i + 1];
                }
                Object answer = method.invoke(target0, values);
                if (answer != null) {
                    System.out.println("return> " + answer);
                }
                return;
            }
        }
        throw new NoSuchMethodException(words[0]);
    }
}
