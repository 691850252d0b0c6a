package com.lenovo.login.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ConchJNI;

/**
 * The device for the app's tests: starts the activities the app asks for, ends the finished ones,
 * runs the main looper while the app's requests run, and taps and types on the top screen.
 */
public final class Screens {
    public final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    public final List<String> scripts = new ArrayList<>();
    public final List<Class<?>> opened = new ArrayList<>();

    public <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        open.add(controller);
        return controller.get();
    }

    public Activity top() {
        return open.get(open.size() - 1).get();
    }

    /** Runs the app until the condition holds, at most 15 s. */
    public boolean until(BooleanSupplier condition) {
        return until(condition, 300);
    }

    /** Runs the app until the condition holds, at most the given number of steps (each 100 ms of app time). */
    public boolean until(BooleanSupplier condition, int steps) {
        for (int i = 0; i < steps; i++) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    /** Runs the app until the given screen is on top and returns it. */
    public <T extends Activity> T on(Class<T> type) {
        if (!until(() -> type.isInstance(top()) && !top().isFinishing())) {
            throw new AssertionError("not on " + type.getSimpleName() + " but " + top().getClass().getSimpleName());
        }
        return type.cast(top());
    }

    /** Runs the app until the game got a script starting with the given text and returns it. */
    public String script(String start) {
        for (int pass = 0; pass < 2; pass++) {
            for (String script : scripts) {
                if (script.startsWith(start)) {
                    scripts.remove(script);
                    return script;
                }
            }
            until(() -> scripts.stream().anyMatch(s -> s.startsWith(start)));
        }
        throw new AssertionError("no " + start + " in " + scripts);
    }

    /**
     * Starts the activities the app asked for, ends the finished ones (handing a result back to the
     * screen that started one for a result), collects the game's scripts.
     */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (Exception notAnActivity) {
                // an intent for another app
                continue;
            }
            open.get(open.size() - 1).pause().stop();
            open.add(Robolectric.buildActivity(type, started).setup());
            opened.add(type);
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            if (open.get(i).get().isFinishing()) {
                boolean wasTop = i == open.size() - 1;
                ActivityController<? extends Activity> done = open.remove(i);
                (wasTop ? done.pause().stop() : done).destroy();
                if (wasTop && !open.isEmpty()) {
                    try {
                        shadowOf(top()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // a plain start: nothing to hand back
                    }
                    open.get(open.size() - 1).restart().resume();
                }
            }
        }
        scripts.addAll(ConchJNI.takeScripts());
    }

    public View view(String idName) {
        Activity top = top();
        return top.findViewById(top.getResources().getIdentifier(idName, "id", top.getPackageName()));
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public void tap(String idName) {
        // The login screens drop a click within 500 ms of the last one.
        LgPsLoginCommonActivity.lastClickTime = 0;
        LgFindPasswordConfirmActivity.lastClickTime = 0;
        view(idName).performClick();
    }

    public String string(String name) {
        Activity top = top();
        return top.getString(top.getResources().getIdentifier(name, "string", top.getPackageName()));
    }

    /** Calls one of the stand-in server's state pages, e.g. /signin/account?name=..., and answers its body. */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
