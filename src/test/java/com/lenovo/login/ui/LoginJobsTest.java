/*
 * Tests the game's login under Robolectric. Each test starts MainActivity and marks the bridge
 * initialised. It then calls JSBridge.yytxLogin, or opens a screen directly, and drives the login
 * screens through Screens. Accounts are seeded on the server through /signin/account. Results are
 * checked through the key-login strip, the error text, the log, and the yytxLoginBack or
 * yytxLogoutBack script the game receives, whose JSON argument is cut out of the call text.
 */
package com.lenovo.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lenovo.game.ui.KeyLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import demo.JSBridge;
import demo.MainActivity;
import host.AppHost;
import standin.StandInServer;

/**
 * The game's login from its yytxLogin, against the stand-in sign-in service: the login
 * screen, the welcome strip and the game's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final Screens screens = new Screens();
    private String server;

    @Before
    public void startGame() {
        // Points the app at the server before any activity starts.
        server = AppHost.pointApp(StandInServer.start()).url();
        // Resets static JSBridge flags that would otherwise carry over from an earlier test.
        JSBridge.jsIsInIt = false;
        JSBridge.inLogOutCD = false;
        screens.start(MainActivity.class);
        JSBridge.JsInited("{\"value\":1}");
    }

    /**
     * Starts the login from the game and submits name and password without waiting for the
     * outcome, so callers choose what to wait for.
     */
    private void logIn(String name, String password) {
        JSBridge.yytxLogin();
        screens.on(LgPsLoginCommonActivity.class);
        screens.type("at_account", name);
        screens.type("et_password", password);
        screens.tap("b_login");
    }

    /** Logs in a new account of the stand-in through the login screen, up to the game's callback. */
    private JSONObject logInNewAccount(String name) throws Exception {
        Screens.get(server + "/signin/account?name=" + name + "&password=pass1234");
        logIn(name, "pass1234");
        screens.on(KeyLoginActivity.class);
        String back = screens.script("window.yytxLoginBack(");
        // Cuts off the call prefix and the closing parenthesis: window.yytxLoginBack({...}) leaves
        // {...}.
        return new JSONObject(back.substring("window.yytxLoginBack(".length(), back.length() - 1));
    }

    @Test
    public void noSavedAccountOpensLoginScreen() {
        JSBridge.yytxLogin();
        screens.on(LgPsLoginCommonActivity.class);
        // With no saved account, the name field starts empty.
        assertEquals("", screens.text("at_account"));
    }

    @Test
    public void standInAccountBringsWelcomeStripAndLoginCallback() throws Exception {
        // No seeding here, so this account must already exist on the server.
        logIn("13800138000", "abc12345");
        screens.on(KeyLoginActivity.class);
        assertEquals("13800138000", screens.text("keylogin_name"));
        String back = screens.script("window.yytxLoginBack(");
        JSONObject login = new JSONObject(back.substring("window.yytxLoginBack(".length(), back.length() - 1));
        assertFalse(login.getString("UserID").isEmpty());
        assertFalse(login.getString("Token").isEmpty());
    }

    @Test
    public void passwordLoginKeepsTicketOutOfLog() {
        logIn("13800138000", "abc12345");
        screens.on(KeyLoginActivity.class);
        screens.script("window.yytxLoginBack(");
        // No log line may contain TGT-, the text this check treats as the ticket.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("TGT-")));
    }

    @Test
    public void loadingScreenWithNoTicketToFetchOpensLoginScreen() {
        // Type 5 asks for no ticket here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LgStartLoginingGameActivity.class)
                .putExtra("rid", "cqsy3002.app").putExtra("startgametype", 5);
        // Pushed on the stack directly, as nothing else starts this screen in the test.
        screens.open.add(Robolectric.buildActivity(LgStartLoginingGameActivity.class, intent).setup());
        screens.on(LgPsLoginCommonActivity.class);
    }

    @Test
    public void wrongPasswordShowsServerText() {
        Screens.get(server + "/signin/account?name=13900000101&password=pass1234");
        logIn("13900000101", "wrong1234");
        String message = screens.string("com_lenovo_lg_psauthen_error4");
        // Waits while the request runs, then needs the login screen still on top with the server's
        // text shown.
        assertTrue(screens.until(() -> screens.top() instanceof LgPsLoginCommonActivity
                && message.equals(screens.text("tv_commonError"))));
    }

    @Test
    public void emptyNameGetsScreensOwnMessage() {
        logIn("", "abc12345");
        // Checked at once without waiting, so the screen must reject the empty name itself, before
        // any request.
        assertEquals(screens.string("com_lenovo_lg_lenovouser_login_error5"), screens.text("tv_commonError"));
        assertTrue(screens.top() instanceof LgPsLoginCommonActivity);
    }

    @Test
    public void nextStartLogsInWithSavedTicket() throws Exception {
        JSONObject first = logInNewAccount("13900000102");
        // Waits for the strip to leave, then clears the record of opened screens so the second
        // login is judged on its own.
        screens.until(() -> !(screens.top() instanceof KeyLoginActivity));
        screens.opened.clear();

        JSBridge.yytxLogin();
        screens.on(KeyLoginActivity.class);
        // The regex keeps what lies between the first '(' and the final ')', the same JSON the
        // substring cut gives.
        JSONObject again = new JSONObject(screens.script("window.yytxLoginBack(").replaceAll("^[^(]*\\((.*)\\)$", "$1"));
        assertEquals(first.getString("UserID"), again.getString("UserID"));
        // The saved ticket must log in without the login screen ever opening.
        assertFalse(screens.opened.contains(LgPsLoginCommonActivity.class));
    }

    @Test
    public void accountManagerSwitchesAccount() throws Exception {
        Screens.get(server + "/signin/account?name=13900000103&password=pass1234");
        logIn("13900000103", "pass1234");
        screens.on(KeyLoginActivity.class);
        // The strip's account manager leads back to the login screen to enter another account.
        screens.tap("account_manager");
        screens.on(LgPsLoginCommonActivity.class);
        Screens.get(server + "/signin/account?name=13900000104&password=pass1234");
        screens.type("at_account", "13900000104");
        screens.type("et_password", "pass1234");
        screens.tap("b_login");
        screens.on(KeyLoginActivity.class);
        assertEquals("13900000104", screens.text("keylogin_name"));
        screens.script("window.yytxLoginBack(");
    }

    @Test
    public void logoutGivesLogoutCallback() throws Exception {
        logInNewAccount("13900000105");
        JSBridge.yytxLogout();
        // Passes once the game receives its logout callback script.
        screens.script("window.yytxLogoutBack(");
    }
}
