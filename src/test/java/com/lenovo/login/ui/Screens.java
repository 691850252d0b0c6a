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
 * The device for the login tests: starts the activities the app asks for, ends the finished ones,
 * runs the main looper while the app's requests run, and taps and types on the top screen.
 */
final class Screens {
    final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    final List<String> scripts = new ArrayList<>();
    final List<Class<?>> opened = new ArrayList<>();

    <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        open.add(controller);
        return controller.get();
    }

    Activity top() {
        return open.get(open.size() - 1).get();
    }

    /** Runs the app until the condition holds, at most 15 s. */
    boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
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
    <T extends Activity> T on(Class<T> type) {
        if (!until(() -> type.isInstance(top()) && !top().isFinishing())) {
            throw new AssertionError("not on " + type.getSimpleName() + " but " + top().getClass().getSimpleName());
        }
        return type.cast(top());
    }

    /** Runs the app until the game got a script starting with the given text and returns it. */
    String script(String start) {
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

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<?> type;
            try {
                type = Class.forName(started.getComponent().getClassName());
            } catch (Exception e) {
                continue;
            }
            open.get(open.size() - 1).pause().stop();
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) type, started).setup();
            open.add(controller);
            opened.add(type);
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            if (open.get(i).get().isFinishing()) {
                boolean wasTop = i == open.size() - 1;
                ActivityController<? extends Activity> done = open.remove(i);
                (wasTop ? done.pause().stop() : done).destroy();
                if (wasTop && !open.isEmpty()) {
                    open.get(open.size() - 1).restart().resume();
                }
            }
        }
        scripts.addAll(ConchJNI.takeScripts());
    }

    View view(String idName) {
        Activity top = top();
        return top.findViewById(top.getResources().getIdentifier(idName, "id", top.getPackageName()));
    }

    String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    void tap(String idName) {
        // The login screens drop a click within 500 ms of the last one.
        LgPsLoginCommonActivity.lastClickTime = 0;
        LgFindPasswordConfirmActivity.lastClickTime = 0;
        view(idName).performClick();
    }

    String string(String name) {
        Activity top = top();
        return top.getString(top.getResources().getIdentifier(name, "string", top.getPackageName()));
    }

    /** Calls one of the stand-in server's state pages, e.g. /signin/account?name=..., and answers its body. */
    static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
