/*
 * Drives the game's bridge calls that follow login under Robolectric, then checks what the local
 * test server recorded or which page the app opened. Each test first runs logIn, which starts a
 * new server and points the app at it. It then creates an account over HTTP, resets JSBridge's
 * static flags, starts MainActivity through Screens and submits the login screen, returning the
 * UserID carried by the yytxLoginBack script. Assertions read server state through get and
 * reports, while until keeps the app's screens, looper and requests running as it polls. The crash
 * tests replace the default uncaught-exception handler and restore it in finally.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvevia.GameFunction;
import com.calvevia.sdk.crash.CrashHandler;
import com.garrelio.cqsy3002.R;
import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.login.ui.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import host.AppHost;
import standin.StandInServer;

/**
 * The game's framework calls after login, against the stand-in's framework services:
 * role reports, customer service, account deletion, forum, crash and channel reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {

    /**
     * Template for String.format: the first %d is update_type and the second is role_level. The
     * role test passes the same number to both, so type 2 yields update_type 2 with role_level 2.
     */
    private static final String ROLE = "{\"update_type\":%d,\"role_id\":\"r9\",\"role_name\":\"Hero\",\"role_level\":%d,"
            + "\"server_id\":\"s1\",\"server_name\":\"S1\",\"balance\":5,\"vip_level\":1,\"role_ctime\":1700000000,"
            + "\"level_ctime\":1700000100,\"role_job\":\"mage\",\"power\":120,\"roleGender\":\"m\",\"totalCharge\":0,"
            + "\"guild_name\":\"g\",\"guild_id\":3,\"guild_titleId\":1,\"guild_titleName\":\"t\"}";

    /**
     * Starts activities, tracks the top one and collects the scripts sent to JS; JUnit builds a
     * new test object for each test, so collected scripts do not carry over.
     */
    private final Screens screens = new Screens();
    /**
     * Base URL of the server that logIn starts; get and reports build on it, so they work only
     * after logIn.
     */
    private String server;
    private MainActivity main;

    /** Starts the game and logs a new account of the sign-in stand-in in; answers the game's uid. */
    private String logIn(String name) throws Exception {
        // A new server for each login keeps accounts and reports from other tests out of view;
        // pointApp sets the app's server address before MainActivity starts.
        server = AppHost.pointApp(StandInServer.start()).url();
        get("/signin/account?name=" + name + "&password=pass1234");
        // These flags are static and outlive a test, so they are cleared to make JsInited and the
        // login call start from the not-ready state.
        JSBridge.jsIsInIt = false;
        JSBridge.inLogOutCD = false;
        main = screens.start(MainActivity.class);
        // The game's JS reports it is ready before asking to log in; yytxLogin then brings up the
        // login screen that until waits for.
        JSBridge.JsInited("{\"value\":1}");
        JSBridge.yytxLogin();
        assertTrue(until(() -> screens.top() instanceof LgPsLoginCommonActivity));
        ((TextView) view("at_account")).setText(name);
        ((TextView) view("et_password")).setText("pass1234");
        // The login screen keeps its last click time in a static field, so it is reset here to
        // make the click below count as a new one.
        LgPsLoginCommonActivity.lastClickTime = 0;
        view("b_login").performClick();
        // The login result arrives as the script window.yytxLoginBack(JSON); cutting off the
        // prefix and the final parenthesis leaves JSON whose UserID is the game's uid.
        assertTrue(until(() -> screens.scripts.stream().anyMatch(s -> s.startsWith("window.yytxLoginBack("))));
        String back = screens.scripts.stream().filter(s -> s.startsWith("window.yytxLoginBack(")).findFirst().get();
        return new JSONObject(back.substring("window.yytxLoginBack(".length(), back.length() - 1)).getString("UserID");
    }

    @Test
    public void roleUpdatesReachReportService() throws Exception {
        String uid = logIn("13900000301");
        // Sends update types 1, 2 and 3 with levels 1, 2 and 3; each call answers with its own
        // method name.
        for (int type = 1; type <= 3; type++) {
            assertEquals("yytxUpDateRole", JSBridge.yytxUpDateRole(String.format(ROLE, type, type)));
        }
        // The upgrade report comes from the last call, so only that one is awaited before all
        // three are read.
        assertTrue(until(() -> reports(uid, "upgrade").length() == 1));
        for (int i = 0; i < 3; i++) {
            JSONObject report = reports(uid, new String[]{"create", "start", "upgrade"}[i]).getJSONObject(0);
            assertEquals("r9", report.getJSONObject("data").getString("role_id"));
            assertEquals("Hero", report.getJSONObject("data").getString("role_name"));
            // Index i maps to report types create, start and upgrade, whose level is role_level,
            // i.e. 1, 2 and 3; role_job comes back under the name profession.
            assertEquals(i + 1, report.getJSONObject("data").getInt("level"));
            assertEquals("mage", report.getJSONObject("data").getString("profession"));
        }
    }

    @Test
    public void customerServiceOpensChatPageWithPlayerIds() throws Exception {
        String uid = logIn("13900000302");
        // The uid and role_name passed here must reappear as query parameters of the chat page the
        // app opens.
        JSBridge.OpenCustomerService("{\"role_name\":\"Hero\",\"jsonStr\":\"{}\",\"uid\":\"" + uid + "\"}");
        Uri page = Uri.parse(pageUrl());
        assertEquals("/framework/chat", page.getPath());
        assertEquals(uid, page.getQueryParameter("uid"));
        assertEquals("Hero", page.getQueryParameter("role_name"));
    }

    @Test
    public void cancellationIsRefusedForNewAccountAndEndsGameForOldOne() throws Exception {
        String uid = logIn("13900000303");
        // The account is brand new here. The test waits until no calvevia-request thread is left
        // and runs the looper for 500 ms, so the answer has been handled before it checks that
        // MainActivity is still open.
        JSBridge.openCancellation("{}");
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("calvevia-request")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(main.isFinishing());
        get("/framework/account?uid=" + uid + "&days=20");
        JSBridge.openCancellation("{}");
        assertTrue(until(() -> main.isFinishing()));
        assertFalse(get("/framework/account").contains("\"uid\":\"" + uid + "\""));
    }

    @Test
    public void forumOpensForumPage() throws Exception {
        logIn("13900000304");
        JSBridge.openForum("{\"app_name\":\"cqsy\",\"role_id\":\"r9\",\"role_name\":\"Hero\",\"server_name\":\"S1\"}");
        Uri page = Uri.parse(pageUrl());
        assertEquals("/framework/forum", page.getPath());
        assertEquals("cqsy", page.getQueryParameter("app_name"));
        assertEquals("r9", page.getQueryParameter("role_id"));
        assertEquals("S1", page.getQueryParameter("server_name"));
        // channel is not in the argument; the app adds it to the forum URL on its own.
        assertEquals("lenovo", page.getQueryParameter("channel"));
    }

    @Test
    public void mainThreadCrashIsReportedBeforeProcessHandler() throws Exception {
        // Saved so that finally can put the runner's handler back for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<String> storedWhenProcessGotIt = new AtomicReference<>();
        // Acts as the process's handler. On its first call it records what the crash service holds
        // at that moment, which shows the app reported the crash before handing it on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> storedWhenProcessGotIt.compareAndSet(null, get("/framework/crash")));
        try {
            String uid = logIn("13900000305");
            // The game logs in again (the framework starts again): the crash still ends at the process's handler.
            screens.scripts.clear();
            JSBridge.yytxLogin();
            assertTrue(until(() -> screens.scripts.stream().anyMatch(s -> s.startsWith("window.yytxLoginBack("))));
            // An invalid colour name; applying it on the main thread is expected to throw an
            // IllegalArgumentException whose text contains "Unknown color".
            JSBridge.setFontColor("no-colour");
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (IllegalArgumentException e) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
            JSONArray crashes = new JSONObject(storedWhenProcessGotIt.get()).getJSONArray("crashes");
            // The newest crash entry is the one raised by this test.
            JSONObject crash = crashes.getJSONObject(crashes.length() - 1);
            assertEquals(uid, crash.getString("user_id"));
            assertTrue(crash.getString("exceptionInfo").contains("Unknown color"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void secondCrashHandlerInstallStillEndsAtProcessHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> processGot = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> processGot.set(e));
        try {
            logIn("13900000307");
            // A second install after login; the throw below must still reach the handler set at
            // the top of this test.
            CrashHandler.install(main);
            Throwable crash = new IllegalStateException("second install");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, processGot.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void channelReportsArriveAsTypes0And1() throws Exception {
        String uid = logIn("13900000306");
        // The type 0 report follows from login alone; type 1 appears only after
        // channelRealInformation and carries its age.
        assertTrue(until(() -> reports(uid, "0").length() == 1));
        GameFunction.getInstance().channelRealInformation(new JSONObject().put("uid", uid).put("age", 30));
        assertTrue(until(() -> reports(uid, "1").length() == 1));
        assertEquals(30, reports(uid, "1").getJSONObject(0).getJSONObject("data").getInt("age"));
    }

    // ---- the device ----

    /** The reports of that uid and type the report service holds. */
    private JSONArray reports(String uid, String type) {
        try {
            JSONArray all = new JSONObject(get("/framework/report?type=" + type)).getJSONArray("reports");
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject report = all.getJSONObject(i);
                // A report's uid sits at its top level or, when that has none, inside data.
                if (uid.equals(report.optString("uid", report.getJSONObject("data").optString("uid")))) {
                    found.put(report);
                }
            }
            return found;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The URL the web page screen loaded, once it is on top. */
    private String pageUrl() {
        // Waits for WebviewActivity to be on top, then reads the last URL its web view loaded.
        assertTrue(until(() -> screens.top() instanceof WebviewActivity));
        return shadowOf((WebView) screens.top().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private android.view.View view(String idName) {
        // Resolves the id from its name at run time, in the package of whatever screen is on top.
        return screens.top().findViewById(screens.top().getResources().getIdentifier(idName, "id", screens.top().getPackageName()));
    }

    /** Runs the app (its screens, main looper and requests) until the condition holds, at most 15 s. */
    private boolean until(BooleanSupplier condition) {
        // 150 steps spread over at most 15 s gives 100 ms of app time per step.
        return screens.until(condition, 150);
    }

    private String get(String path) {
        // A plain HTTP GET; failures become unchecked so lambdas and callers need no throws
        // clause.
        try (InputStream in = new URL(server + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
