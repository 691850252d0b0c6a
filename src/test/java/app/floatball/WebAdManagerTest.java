/*
 * Tests the web ad dialog shown after login against the ad endpoints of StandInServer, and holds
 * helpers that other test classes use. admin() posts a JSON state to /ad/admin and returns the
 * reply, which reports recorded events. settle() idles the main looper until the shared task pool
 * has been idle for ten passes in a row. showAdWindow() calls the login code's private method by
 * reflection and then settles. Each test starts with one web ad configured and a plain Activity as
 * the game.
 */
package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lenovo.game.ui.webad.WebAdDialog;
import com.lenovo.game.userauth.UserAuthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import app.cache.TaskExecutor;
import host.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebAdManagerTest {
    /**
     * Static so the helpers, called from other test classes, use the server of the current test.
     */
    public static String server;
    private Activity game;

    /** Sets the stand-in ad server's state (POST /ad/admin) and answers it. */
    public static String admin(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/ad/admin").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until no request is running or queued. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        // A pass counts as quiet when the pool is missing or has no active or queued task, and any
        // busy pass resets the count. Ten quiet passes 20 ms apart are needed, capped at 15
        // seconds.
        for (long end = System.currentTimeMillis() + 15000; quiet < 10 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutor.executor;
            quiet = pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** What the SDK does after a successful login (UserAuthManager.doLoginSuccess). */
    public static void showAdWindow(Activity activity) throws Exception {
        // showAdWindow is not public, so reflection opens it and calls it on UserAuthManager.INIT.
        Method show = UserAuthManager.class.getDeclaredMethod("showAdWindow", Activity.class);
        show.setAccessible(true);
        show.invoke(UserAuthManager.INIT, activity);
        settle();
    }

    @Before
    public void start() throws Exception {
        server = AppHost.pointApp(StandInServer.start()).url();
        // Clears the server's ads and configures one web ad whose page is served from
        // /ad/page/web1.
        admin("{\"clear\":true,\"richtext\":[],\"slots\":[],\"web\":[{\"adwordid\":\"6\",\"appAdwordId\":\"web1\",\"title\":\"t\",\"weburl\":\""
                + server + "/ad/page/web1\",\"version\":1}]}");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void webAdShowsOnceADayAndNoNotifyStopsIt() throws Exception {
        showAdWindow(game);
        WebAdDialog ad = (WebAdDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(server + "/ad/page/web1", shadowOf(ad.gameWebView).getLastLoadedUrl());
        ad.lenovo_game_iv_webad_close.performClick();

        showAdWindow(game);
        // The same dialog is still the latest: on the same day, closing the ad keeps it from
        // showing again.
        assertSame(ad, ShadowDialog.getLatestDialog());

        // The next day it shows again; "don't notify" keeps it away for that day.
        game.getSharedPreferences("ad_show_record", Context.MODE_PRIVATE).edit().putString("day", "20000101").commit();
        showAdWindow(game);
        WebAdDialog next = (WebAdDialog) ShadowDialog.getLatestDialog();
        // A new dialog, since the stored show day is not today.
        assertNotSame(ad, next);
        next.lenovo_game_ck_no_notify.setChecked(true);
        next.lenovo_game_iv_webad_close.performClick();
        showAdWindow(game);
        // With "don't notify" checked on close, no new dialog follows.
        assertSame(next, ShadowDialog.getLatestDialog());
        // Posting {} returns the state, and the events recorded are two of type 0 for web1.
        assertTrue(admin("{}").contains("\"events\":[{\"type\":\"0\",\"noticeWordId\":\"web1\"},{\"type\":\"0\",\"noticeWordId\":\"web1\"}]"));
    }
}
