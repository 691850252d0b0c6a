/*
 * Checks MainActivity's bridge calls that need no server: splash consent, the JS init reply, the
 * loading screen, clipboard, notice times, web page, chat intent and exit. The @Before method
 * resets JSBridge's static flags, starts MainActivity with Robolectric and empties ConchJNI's
 * script queue, so each test sees only its own scripts. Bridge calls post work to the main looper,
 * and run advances Robolectric's paused looper by a given amount of app time before the
 * assertions.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrelio.cqsy3002.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import layaair.game.browser.ConchJNI;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest {

    private MainActivity main;

    @Before
    public void startGame() {
        // Static flags would otherwise keep the ready and logout state left by an earlier test.
        JSBridge.jsIsInIt = false;
        JSBridge.inLogOutCD = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards scripts sent during start-up, so takeScripts in a test returns only that test's
        // output.
        ConchJNI.takeScripts();
    }

    /**
     * Runs every main-looper task due within millis of app time; run(0) runs only what is already
     * due.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashAsksConsentThenOpensGame() {
        AplashActivity splash = Robolectric.buildActivity(AplashActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first run carries out the click's posted work; the next 2 s of app time pass before
        // checking that the splash started MainActivity and finished.
        run(0);
        run(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(PhoneUtils.getAgreementStatus(splash));

        // Withdrawing consent clears the stored agreement and finishes the running MainActivity.
        JSBridge.cancelPrivacy();
        assertFalse(PhoneUtils.getAgreementStatus(splash));
        assertTrue(main.isFinishing());
    }

    @Test
    public void jsInitedAnswersDeviceFieldsThenBatteryAndNetwork() throws Exception {
        // Set first so that the JsInited reply reports agreementReadStatus as true.
        JSBridge.UpdateAgreementReadStatus("true");
        JSBridge.JsInited("{\"value\":1}");
        run(0);
        List<String> scripts = ConchJNI.takeScripts();
        assertTrue(scripts.get(0).startsWith("callback JsInited("));
        // The reply is the JSON between "callback JsInited(" and the final parenthesis; the
        // battery and network scripts follow it, in that order.
        JSONObject reply = new JSONObject(scripts.get(0).substring("callback JsInited(".length(), scripts.get(0).length() - 1));
        assertEquals("1.0.0", reply.getString("appVer"));
        assertEquals(android.os.Build.VERSION.SDK_INT, reply.getInt("androidSdkVer"));
        assertEquals(android.os.Build.MODEL, reply.getString("systemModel"));
        assertTrue(reply.getInt("appMemory") > 0);
        assertTrue(reply.getBoolean("agreementReadStatus"));
        assertTrue(scripts.get(1).startsWith("window.game_upDataBattery({\"value\":"));
        assertTrue(scripts.get(2).startsWith("window.game_upDataNetWork({\"value\":"));
        assertTrue(JSBridge.jsIsInIt);

        // Lifecycle pushes only while JS is ready.
        main.onPause();
        // After JsNotInited, only the first pause, made while JS was ready, sends a script.
        JSBridge.JsNotInited("{\"value\":0}");
        main.onPause();
        assertEquals(List.of("window.LifeCycleOnPause()"), ConchJNI.takeScripts());
    }

    @Test
    public void loadingScreenFollowsTheGame() {
        // With these tips and progress 75.9, the tip text reads "second  75%": the percent is cut
        // to 75, not rounded.
        JSBridge.setTips(new JSONArray(List.of("first", "second")));
        JSBridge.loading(75.9);
        JSBridge.setFontColor("#ff0000");
        JSBridge.bgColor("#123456");
        // false hides the loading layout, which is checked as GONE below.
        JSBridge.showTextInfo(false);
        run(0);
        TextView tips = MainActivity.mSplashDialog.findViewById(R.id.tipsView);
        assertEquals("second  75%", tips.getText().toString());
        assertEquals(Color.RED, tips.getCurrentTextColor());
        assertEquals(Color.parseColor("#123456"),
                ((ColorDrawable) MainActivity.mSplashDialog.findViewById(R.id.layout).getBackground()).getColor());
        assertEquals(View.GONE, MainActivity.mSplashDialog.findViewById(R.id.loading_layout).getVisibility());

        JSBridge.hideSplash();
        // The splash must still show 1600 ms after hideSplash and be gone 100 ms later.
        run(1600);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        run(100);
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void copyTxtFillsClipboardAndEchoes() {
        JSBridge.copyTxt("gift-code");
        run(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(List.of("callback copyTxt(gift-code)"), ConchJNI.takeScripts());
    }

    @Test
    public void noticeTimeIsReadBackForTheUid() {
        // "user_7_1700000" is read back as time 1700000 for uid user_7; "nothing" has no
        // underscore, and looking it up gives an empty string.
        JSBridge.upDateNoticeLastTime("user_7_1700000");
        JSBridge.upDateNoticeLastTime("nothing");
        run(0);
        assertEquals("1700000", PhoneUtils.getNoticeLastUpdateTime(main, "user_7"));
        assertEquals("", PhoneUtils.getNoticeLastUpdateTime(main, "nothing"));
    }

    @Test
    public void webViewOpensThePageAndCloses() {
        JSBridge.showWebView("http://127.0.0.1/page");
        run(0);
        // showWebView only records a started intent; the test builds WebviewActivity from that
        // intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/page", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.closeBtn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void qqChatAndExit() {
        // The call answers with its method name and starts a VIEW intent whose chat URI carries
        // the number.
        assertEquals("openQQByNum", JSBridge.openQQByNum("12345"));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", chat.getDataString());
        JSBridge.exitGame();
        assertTrue(main.isFinishing());
    }
}
