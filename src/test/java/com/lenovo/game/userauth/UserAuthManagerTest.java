/*
 * Each test points the app at StandInServer, signs in the fixed account, builds MainActivity as
 * the game and initialises the game API. account() posts a form to /game/account to set the
 * account's age, verification, activation and play seconds, and returns the account state. @After
 * restores the adult default. login() runs auto login through the welcome strip and settles. Each
 * onFinished answer is logged to results as "success message", so tests read both the dialogs
 * shown and the answer the game got.
 */
package com.lenovo.game.userauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.ui.ActivateDialog;
import com.lenovo.game.ui.KeyLoginActivity;
import com.lenovo.game.ui.LimitLoginDialog;
import com.lenovo.game.ui.RegistRealAuthDialog;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.gamesdk.LenovoGameApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.storage.AccountFacade;
import app.account.auth.NormalSingleUserAuthHelper;
import app.auth.AuthFacade;
import app.cache.util.RsaSigner;
import app.floatball.WebAdManagerTest;
import demo.MainActivity;
import host.AppHost;
import standin.StandInServer;

/**
 * What runs between sign-in and the game: activation, the anti-addiction login check, the
 * real-name check and the periodic anti-addiction report, against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAuthManagerTest {
    /**
     * The account and app id used by signIn and account().
     */
    static final String ACCOUNT = "13800138000";
    static final String APP_ID = "cqsy3002.app";
    private final List<String> results = new ArrayList<>();
    private Activity game;
    private String server;

    /** The stand-in's account signed in and saved, as the login screen leaves it. */
    public static void signIn() {
        // Logs in synchronously with the password, then saves the name under
        // login_in_new_username. FloatBallManagerTest calls this too.
        NormalSingleUserAuthHelper.loginSynchronized(RuntimeEnvironment.getApplication(), ACCOUNT, "abc12345", true, false, APP_ID);
        AccountFacade.getInstance().setCommonValue(RuntimeEnvironment.getApplication(), "login_in_new_username", ACCOUNT);
    }

    @Before
    public void start() {
        server = AppHost.pointApp(StandInServer.start()).url();
        signIn();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        LenovoGameApi.doInit(game, APP_ID);
    }

    /** The stand-in's account as it starts: an activated, verified adult. */
    @After
    public void resetAccount() throws Exception {
        // playSeconds 3600 gives the next test an hour of play unless it sets its own.
        account(server, "age=30&verified=1&activated=1&playSeconds=3600");
    }

    /** Sets the account's state on the stand-in game server. */
    static String account(String server, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/game/account").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Every form is prefixed with the account name, so callers pass only the fields to
            // set. The tests post an empty form just to read the state.
            out.write(("name=" + ACCOUNT + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The game's auto login with the saved ticket, through the welcome strip (3 s), up to the SDK's answer. */
    private void login() throws Exception {
        ActivityController<? extends Activity> strip = strip();
        // Advances the clock 3 s so the strip's wait runs out, then tears the strip down as
        // leaving it would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        strip.pause().stop().destroy();
        WebAdManagerTest.settle();
    }

    /** The game's auto login with the saved ticket, up to the welcome strip. */
    private ActivityController<? extends Activity> strip() throws Exception {
        LenovoGameApi.doAutoLogin(game, new IAuthResult() {
            @Override
            public void onFinished(boolean success, String message) {
                results.add(success + " " + message);
            }
        });
        ActivityController<? extends Activity> strip = null;
        // Up to 50 rounds: settle, then build whatever activity was started last, until a
        // KeyLoginActivity is built. Returns null if none was.
        for (int i = 0; i < 50 && !(strip != null && strip.get() instanceof KeyLoginActivity); i++) {
            WebAdManagerTest.settle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // The started intent names its class, which is loaded and built with that intent
                // so the activity sees its extras.
                strip = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup();
            }
        }
        return strip;
    }

    private int id(String name) {
        return ResourceProxy.getId(game, name);
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    @Test
    public void adultVerifiedAccountGoesStraightToGame() throws Exception {
        account(server, "age=30&verified=1&activated=1");
        login();
        assertEquals(1, results.size());
        // Exactly one answer, a success carrying a service ticket, and no real-name dialog.
        assertTrue(results.get(0), results.get(0).startsWith("true ST-"));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof RegistRealAuthDialog));
    }

    @Test
    public void switchOnWelcomeStripTurnedWithTheScreenGoesBackToLogin() throws Exception {
        ActivityController<? extends Activity> strip = strip();
        // recreate does what turning the screen does: the strip is destroyed and rebuilt before
        // the switch is tapped.
        strip.recreate();
        WebAdManagerTest.settle();
        ((KeyLoginActivity) strip.get()).mAccountManager.performClick();
        // After the tap on the account switch of the rebuilt strip, the game must get no answer
        // and the login screen must open.
        WebAdManagerTest.settle();
        assertTrue(results.toString(), results.isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LgPsLoginCommonActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unverifiedAccountSubmitsNameAndIdNumberThenPlays() throws Exception {
        account(server, "age=30&verified=0&activated=1");
        login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RegistRealAuthDialog);
        assertTrue(results.isEmpty());

        // Submitting with empty fields shows the message asking for a real name.
        dialog.findViewById(id("tv_com_lenovo_game_realauth_submit")).performClick();
        assertEquals("请输入真实姓名", text(dialog, "tv_com_lenovo_game_realauth_message"));

        ((TextView) dialog.findViewById(id("et_com_lenovo_game_realauth_name"))).setText("张三");
        ((TextView) dialog.findViewById(id("et_com_lenovo_game_realauth_id"))).setText("110105199003071234");
        dialog.findViewById(id("tv_com_lenovo_game_realauth_submit")).performClick();
        WebAdManagerTest.settle();
        // The server rejects the first id number, and the dialog shows the id error.
        assertEquals("身份证号码不正确", text(dialog, "tv_com_lenovo_game_realauth_message"));

        ((TextView) dialog.findViewById(id("et_com_lenovo_game_realauth_id"))).setText("110105199003071239");
        // The second id number is accepted: the dialog closes, the game gets a success and the
        // server records verified 1.
        dialog.findViewById(id("tv_com_lenovo_game_realauth_submit")).performClick();
        WebAdManagerTest.settle();
        assertTrue(!dialog.isShowing());
        assertTrue(results.get(0), results.get(0).startsWith("true ST-"));
        assertTrue(account(server, ""), account(server, "").contains("\"verified\":1"));
    }

    @Test
    public void minorWithoutPlayTimeGetsQuitOnlyLimitDialog() throws Exception {
        // A 15-year-old with no play seconds left.
        account(server, "age=15&verified=1&activated=1&playSeconds=0");
        login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LimitLoginDialog);
        assertTrue(text(dialog, "tv_com_lenovo_limit_login_text").contains("未成年"));
        // The cancel button reads as quit game, and the game's answer is a failure.
        assertEquals("退出游戏", text(dialog, "tv_com_lenovo_game_limt_cancle"));
        assertTrue(results.get(0), results.get(0).startsWith("false "));
    }

    @Test
    public void accountNotActivatedGetsActivationDialog() throws Exception {
        account(server, "age=30&verified=1&activated=0");
        login();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActivateDialog);
        // A failed answer with an empty message.
        assertEquals("[false ]", results.toString());
    }

    @Test
    public void periodicCheckStopsMinorWhenPlayTimeRunsOut() throws Exception {
        account(server, "age=15&verified=1&activated=1&playSeconds=120");
        // Turns on the periodic play-time check for this run.
        LenovoGameApi.isLimitLoginTime(true);
        login();
        assertTrue(results.get(0), results.get(0).startsWith("true "));
        Dialog before = ShadowDialog.getLatestDialog();

        // The 120 seconds of play run out over two 60-second minutes. Each minute is followed by
        // settle so the report request finishes.
        for (int minute = 1; minute <= 2; minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            WebAdManagerTest.settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A new limit dialog appears, and the server's play seconds are down to 0.
        assertTrue(dialog != before && dialog instanceof LimitLoginDialog);
        assertTrue(account(server, ""), account(server, "").contains("\"playSeconds\":0"));
    }

    @Test
    public void doCheckRealAuthAnswersItsCaller() throws Exception {
        // A service ticket for the app, passed to each doCheckRealAuth call.
        String st = AuthFacade.getAuthInfoWithFlag(game, APP_ID, true);
        final List<String> answers = new ArrayList<>();
        OnAuthVerifyListener listener = new OnAuthVerifyListener() {
            @Override
            public void onBackSuccess(boolean success, int verifyType, String data) {
                answers.add("success " + success + " " + verifyType);
            }

            @Override
            public void onBackFailed(int errorCode, String message) {
                answers.add("failed " + errorCode);
            }
        };
        // A verified adult gives a success, and an unverified 15-year-old gives failure 1001.
        // Neither check shows a real-name dialog.
        account(server, "age=30&verified=1");
        LenovoGameApi.doCheckRealAuth(game, st, listener);
        WebAdManagerTest.settle();
        account(server, "age=15&verified=0");
        LenovoGameApi.doCheckRealAuth(game, st, listener);
        WebAdManagerTest.settle();
        assertEquals("[success true 30, failed 1001]", answers.toString());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof RegistRealAuthDialog));
    }

    @Test
    public void signedTextLeavesOutEmptyAndMissingValues() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "");
        params.put("name", "n");
        params.put("openAppId", null);
        params.put("sign_type", "RSA2");
        // Empty and null values are left out, and the rest are joined with & as key=value pairs
        // sorted by key.
        assertEquals("name=n&sign_type=RSA2", RsaSigner.toSortedQueryString(params));
    }
}
