/*
 * Drives the account screens reached from the login screen under Robolectric. Each test starts
 * MainActivity, marks the bridge initialised and asks it to log in, so LgPsLoginCommonActivity is
 * on top. Tests seed accounts through the server's /signin/account page and read the SMS codes and
 * captchas that SignInService holds, by reflection. They then tap and type through Screens and
 * wait for the expected activity, error text, toast or game script. JSBridge flags and the
 * service's maps are static, so each test resets the flags and uses its own phone number.
 */
package com.lenovo.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lenovo.game.ui.KeyLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import app.registration.AccountServerApi;
import demo.JSBridge;
import demo.MainActivity;
import host.AppHost;
import standin.StandInServer;

/**
 * The account screens from the game's login screen: register by phone, password reset,
 * the account web page, the retry limit and the start-game error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensJobsTest {

    /**
     * A fresh Screens for each test, since JUnit builds one test instance per test method, so the
     * activity stack and collected scripts never carry over.
     */
    private final Screens screens = new Screens();
    /**
     * Base URL of the server the app was pointed at, used to seed accounts and to build page URLs.
     */
    private String server;

    @Before
    public void openLoginScreen() {
        // Points the app at the server before any activity starts, so the screens below send their
        // requests to it.
        server = AppHost.pointApp(StandInServer.start()).url();
        // Resets static JSBridge flags that would otherwise carry over from an earlier test in the
        // same JVM.
        JSBridge.jsIsInIt = false;
        JSBridge.inLogOutCD = false;
        screens.start(MainActivity.class);
        // Tells the bridge the game's script side is initialised before the login is asked for.
        JSBridge.JsInited("{\"value\":1}");
        JSBridge.yytxLogin();
        screens.on(LgPsLoginCommonActivity.class);
    }

    /** What the stand-in sign-in service keeps: its SMS codes ("register:PHONE", "reset:NAME") and captchas. */
    @SuppressWarnings("unchecked")
    private static String kept(String map, String key) throws Exception {
        // Reads a static map field of SignInService; get answers null while the key was never
        // stored, for example before the code was sent.
        Field field = Class.forName("standin.SignInService").getDeclaredField(map);
        field.setAccessible(true);
        // Synchronizes on the map object, so the read is ordered with any writer that locks the
        // same map.
        synchronized (field.get(null)) {
            return ((Map<String, String>) field.get(null)).get(key);
        }
    }

    /** Step one of registration, with the captcha the stand-in drew, up to the SMS code screen. */
    private void registerStepOne(String phone) throws Exception {
        screens.tap("b_register");
        screens.on(LgRegistByPhoneActivity.class);
        screens.type("phone_etext", phone);
        // A one-element array lets the lambda below hand the captcha out, because locals captured
        // by a lambda must be effectively final.
        String[] captcha = new String[1];
        // Waits until the image is drawn and the server has a captcha stored under
        // AccountServerApi.lastCaptchaTimestamp; the assignment inside the condition keeps the
        // value found on the passing check.
        assertTrue(screens.until(() -> {
            try {
                // The code of the picture on screen, as the user reads it.
                return ((ImageView) screens.view("iv_imagecode")).getDrawable() != null
                        && (captcha[0] = kept("captchas", AccountServerApi.lastCaptchaTimestamp)) != null;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so reflection failures are
                // wrapped.
                throw new RuntimeException(e);
            }
        }));
        screens.type("et_imagecode", captcha[0]);
        screens.tap("regist_btn");
        // Step one passes only if the SMS code confirm screen opens.
        screens.on(LgRegistByPhoneConfirmActivity.class);
    }

    /** Allows every account web page the sign-in opens, as the page's Allow button would. */
    private void allowWebPages() {
        // Each pass waits for an account web page or the key-login strip; the loop ends when the
        // strip wins or the wait times out, so chained pages are allowed one after another.
        while (screens.until(() -> screens.top() instanceof LgWebViewActivity || screens.top() instanceof KeyLoginActivity)
                && screens.top() instanceof LgWebViewActivity) {
            WebView webView = (WebView) screens.view("webview");
            String page = Screens.get(shadowOf(webView).getLastLoadedUrl());
            // Pulls the XML argument out of the page's own getUSTbyUserAuthorize("1", "...") call:
            // the text after the opening quote, cut at the next quote and parenthesis, with
            // escaped quotes restored.
            String xml = page.split("getUSTbyUserAuthorize\\(\"1\", \"")[1].split("\"\\)")[0].replace("\\\"", "\"");
            ((LgWebViewActivity.LenovoID) shadowOf(webView).getJavascriptInterface("LenovoID")).getUSTbyUserAuthorize("1", xml);
        }
    }

    /** What the script of the account web page on top calls. */
    private LgWebViewActivity.LenovoID pageBridge() {
        return (LgWebViewActivity.LenovoID) shadowOf((WebView) screens.view("webview")).getJavascriptInterface("LenovoID");
    }

    /** The account web page on the stand-in's echo page, as the sign-in opens it. */
    private LgWebViewActivity openWebPage() {
        // The url extra is what LgWebViewActivity loads, here the server's /echo path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LgWebViewActivity.class).putExtra("url", server + "/echo");
        // Built directly and pushed on the Screens stack, since no app code starts this page in
        // these tests.
        screens.open.add(Robolectric.buildActivity(LgWebViewActivity.class, intent).setup());
        return screens.on(LgWebViewActivity.class);
    }

    @Test
    public void registerNewPhoneLandsInGameLoggedIn() throws Exception {
        registerStepOne("13900000201");
        // Types the code the server keeps under register:PHONE, as the user would read it from the
        // SMS.
        screens.type("verify_code_etext", kept("smsCodes", "register:13900000201"));
        screens.tap("commit_btn");
        screens.on(KeyLoginActivity.class);
        assertEquals("13900000201", screens.text("keylogin_name"));
        // Passes only once the game received its yytxLoginBack script; script throws otherwise.
        screens.script("window.yytxLoginBack(");
    }

    @Test
    public void wrongSmsCodeGetsServersError() throws Exception {
        registerStepOne("13900000202");
        String code = kept("smsCodes", "register:13900000202");
        // Picks a six-digit code that surely differs from the real one: 000000, or 111111 when the
        // real code happens to be 000000.
        screens.type("verify_code_etext", code.equals("000000") ? "111111" : "000000");
        screens.tap("commit_btn");
        String message = screens.string("com_lenovo_lsf_error_uss_0140");
        // Waits for the server's error text in error_msg instead of checking at once, since the
        // answer comes back while the looper runs.
        assertTrue(screens.until(() -> message.equals(screens.text("error_msg"))));
    }

    @Test
    public void changedPasswordIsNeitherLoggedNorShown() {
        LgWebViewActivity page = openWebPage();
        ((LgWebViewActivity.JsProcessClass) shadowOf((WebView) screens.view("webview"))
                .getJavascriptInterface("JsMethodForAndroid")).finishChangePwd("newpass99");
        // Sends the same new password through both script interfaces the page exposes,
        // JsMethodForAndroid above and LenovoID here, so neither path may show or log it.
        pageBridge().finishChangePwd("newpass99");
        assertTrue(page.isFinishing());
        assertFalse("newpass99".equals(ShadowToast.getTextOfLatestToast()));
        // ShadowLog keeps the log lines written during the test, so any line carrying the password
        // fails this.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("newpass99")));
    }

    @Test
    public void refusalOnPageOpenedWithoutListenerClosesIt() {
        // Clears the static listener first, so the refusal runs with no callback to hand the error
        // to.
        LgWebViewActivity.setCallBack(null);
        LgWebViewActivity page = openWebPage();
        // A "0" first argument with Error XML is the refusal; the page must close itself.
        pageBridge().getUSTbyUserAuthorize("0", "<Error><Code>USS-0801</Code></Error>");
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyTicketFromAccountPageBringsLoginScreenBack() {
        // confirmApps=1 makes this sign-in open account web pages, as
        // accountAskingForEachAppOpensWebPage also shows.
        Screens.get(server + "/signin/account?name=13900000231&password=pass1234&confirmApps=1");
        screens.type("at_account", "13900000231");
        screens.type("et_password", "pass1234");
        screens.tap("b_login");
        // The cashier's page is allowed, the game's page answers a ticket without its value.
        screens.on(LgWebViewActivity.class);
        String page = Screens.get(shadowOf((WebView) screens.view("webview")).getLastLoadedUrl());
        // Answers the first page with the XML its own script would pass, cut out as in
        // allowWebPages.
        pageBridge().getUSTbyUserAuthorize("1", page.split("getUSTbyUserAuthorize\\(\"1\", \"")[1].split("\"\\)")[0].replace("\\\"", "\""));
        screens.on(LgWebViewActivity.class);
        // The second page answers a TicketInfo whose Value is empty; the flow must fall back to
        // the login screen, not the key-login strip.
        pageBridge().getUSTbyUserAuthorize("1", "<TicketInfo><Name>lpsust</Name><Value></Value><TTL>86400</TTL></TicketInfo>");
        screens.on(LgPsLoginCommonActivity.class);
    }

    @Test
    public void emptyAnswerToResetCodeRequestStaysOnResetScreen() throws Exception {
        // The code request of this account gets an empty answer, as when the network drops it.
        Method serve = Class.forName("standin.SignInService").getDeclaredMethod("serve", HttpExchange.class);
        // Keeps SignInService's own handler callable, so other numbers on this path are still
        // served normally.
        serve.setAccessible(true);
        // Only requests whose query names 13900000232 get the empty answer.
        StandInServer.start().handle("/accounts/1.5/sendSmsCode", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("13900000232")) {
                // A response length of -1 means no body in HttpExchange; closing then ends the
                // exchange with status 200 and nothing else.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            } else try {
                serve.invoke(null, exchange);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        });
        Screens.get(server + "/signin/account?name=13900000232&password=pass1234");
        screens.type("at_account", "13900000232");
        screens.tap("b_findPW");
        screens.on(LgFindPasswordActivity.class);
        screens.tap("btn_findpwd_next");
        String message = screens.string("com_lenovo_lg_string_failed_get_captcha");
        // Checks both that the reset screen stays on top and that its tip shows the captcha
        // failure text.
        assertTrue(screens.until(() -> screens.top() instanceof LgFindPasswordActivity
                && message.equals(screens.text("tv_find_pwd_error_tip"))));
    }

    @Test
    public void resetPasswordThenLogInWithNewOne() throws Exception {
        Screens.get(server + "/signin/account?name=13900000203&password=pass1234");
        screens.type("at_account", "13900000203");
        screens.tap("b_findPW");
        screens.on(LgFindPasswordActivity.class);
        screens.tap("btn_findpwd_next");
        screens.on(LgFindPasswordConfirmActivity.class);
        // Reset codes are kept under reset:NAME, here the account name typed above.
        screens.type("et_findpwd_confirm_verify_code", kept("smsCodes", "reset:13900000203"));
        screens.type("et_findpwd_confirm_new_password", "newpass99");
        screens.tap("btn_findpwd_confirm_ok_and_login");
        screens.on(KeyLoginActivity.class);
        screens.script("window.yytxLoginBack(");
        // Fetches a ticket directly with the new password; an answer starting with USS counts as
        // failure here, so anything else shows the new password took.
        assertFalse(AccountServerApi.fetchTgt(screens.top(), "13900000203", "newpass99", false).startsWith("USS"));
    }

    @Test
    public void accountAskingForEachAppOpensWebPage() throws Exception {
        Screens.get(server + "/signin/account?name=13900000204&password=pass1234&confirmApps=1");
        screens.type("at_account", "13900000204");
        screens.type("et_password", "pass1234");
        screens.tap("b_login");
        screens.on(LgWebViewActivity.class);
        // Allows each page in turn until the key-login strip comes on top.
        allowWebPages();
        screens.on(KeyLoginActivity.class);
        screens.script("window.yytxLoginBack(");
    }

    /** Three wrong passwords for a new account of the stand-in, each answered on the login screen. */
    private void threeWrongPasswords(String name) {
        Screens.get(server + "/signin/account?name=" + name + "&password=pass1234");
        // Three attempts, each waiting on the login screen for the error text before the next.
        for (int i = 0; i < 3; i++) {
            screens.on(LgPsLoginCommonActivity.class);
            screens.type("at_account", name);
            screens.type("et_password", "wrong1234");
            screens.tap("b_login");
            // The result of until is ignored, so a timeout just moves on to the next attempt and
            // the toast check decides.
            screens.until(() -> screens.top() instanceof LgPsLoginCommonActivity && !screens.text("tv_commonError").isEmpty());
        }
    }

    @Test
    public void repeatedWrongPasswordsGetRetryLimitMessage() {
        threeWrongPasswords("13900000205");
        assertEquals(screens.string("lg_lenovouser_password_fail_three"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordsOfLongAgoNoLongerCount() {
        // Five wrong passwords an hour ago, as the device kept them.
        long hourAgo = System.currentTimeMillis() - 3600 * 1000;
        // The failure record is kept per account, in a preferences file named after the account
        // name.
        SharedPreferences.Editor kept = screens.top().getSharedPreferences("13900000207_share_preference_for_notice",
                Context.MODE_PRIVATE).edit().putInt("failTime", 5);
        // Five start times, startTimeOne to startTimeFive, all one hour old, next to a failure
        // count of 5.
        for (String n : new String[]{"One", "Two", "Three", "Four", "Five"}) {
            kept.putLong("startTime" + n, hourAgo);
        }
        // commit writes synchronously, so the login screen reads the seeded values on the first
        // attempt.
        kept.commit();
        threeWrongPasswords("13900000207");
        // The same toast as for three fresh failures, so the five old entries must not add to the
        // count.
        assertEquals(screens.string("lg_lenovouser_password_fail_three"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedGameSignInShowsStartGameErrorScreen() throws Exception {
        Screens.get(server + "/signin/account?name=13900000206&password=pass1234");
        screens.type("at_account", "13900000206");
        screens.type("et_password", "pass1234");
        screens.tap("b_login");
        screens.on(KeyLoginActivity.class);
        screens.script("window.yytxLoginBack(");

        // Sets confirmApps=1 on the already logged-in account before the game asks to log in
        // again.
        Screens.get(server + "/signin/account?name=13900000206&confirmApps=1");
        JSBridge.yytxLogin();
        // Backs out of each web page instead of allowing it; the loop stops when the error screen
        // shows or the wait times out.
        while (screens.until(() -> screens.top() instanceof LgWebViewActivity || screens.top() instanceof LgStartGameErrorActivity)
                && screens.top() instanceof LgWebViewActivity) {
            screens.top().onBackPressed();
        }
        screens.on(LgStartGameErrorActivity.class);
        assertEquals(screens.string("com_lenovo_lg_psauthen_error8"), screens.text("error_title"));
    }
}
