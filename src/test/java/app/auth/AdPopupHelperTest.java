/*
 * Drives the ad popups end to end against a StandInServer. Each test gives the server an ad setup
 * through WebAdManagerTest.admin, asks the SDK to show or load ads, then checks which activities
 * were started and builds them with Robolectric to press their buttons. The cases cover the login
 * image popup with its rich-text companion, its time window and daily cap, the V-coin and
 * activation-code buttons, the page it opens, and the quit screen. Every test starts from a fresh
 * server and activity created in start().
 */
package app.auth;

import static app.floatball.WebAdManagerTest.admin;
import static app.floatball.WebAdManagerTest.settle;
import static app.floatball.WebAdManagerTest.showAdWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.game.advertise.AdvertiseManager;
import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.ui.AdvertisementActivity;
import com.lenovo.game.ui.FlexibleActivity;
import com.lenovo.game.ui.LeGameAcShowActivity;
import com.lenovo.game.ui.QuiteActivity;
import com.lenovo.game.ui.ToastDialog;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.gamesdk.LenovoGameApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.floatball.FloatBallManager;
import app.floatball.ImageLoaderHelper;
import app.floatball.WebAdManagerTest;
import host.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdPopupHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    private String server;

    @Before
    public void start() {
        // The URL is also stored in WebAdManagerTest.server, so that class's static helpers talk
        // to the same server instance.
        server = WebAdManagerTest.server = AppHost.pointApp(StandInServer.start()).url();
        ImageLoaderHelper.INIT.init(app);
        // Robolectric's SystemClock runs on its own fixed time; setting it to wall-clock time
        // keeps it in line with the System.currentTimeMillis values the tests use to build ad time
        // windows.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock
        // A plain Activity plays the game's screen that the popups are launched from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The ticket a test set by hand goes; the next reader fetches the signed-in account's own. */
    @After
    public void forgetSt() {
        UserAuthManager.setSt(null);
    }

    /** The login image ad "2" of that type, version and time window, with the given rich-text ads. */
    private void ads(int loginadType, int version, long begin, long end, String richtext, int times) throws Exception {
        // times is the daily show cap the server reports, and richtext is pasted in as raw JSON
        // objects, so "" gives an empty list. The slot's image and page both point back at the
        // same server.
        admin("{\"clear\":true,\"web\":[],\"times\":" + times + ",\"richtext\":[" + richtext + "],\"slots\":[{\"adwordid\":\"2\","
                + "\"appAdwordId\":\"login1\",\"adwordtype\":\"1\",\"version\":\"" + version + "\",\"beginTime\":" + begin
                + ",\"endTime\":" + end + ",\"imgurl\":\"" + server + "/ad/image/login1.png\",\"weburl\":\"" + server
                + "/ad/page/Login1\",\"loginadType\":" + loginadType + ",\"vbActivityId\":\"vb1\",\"vbAmount\":\"50\","
                + "\"activecodes\":[\"CODE-1\"]}]}");
    }

    private Intent started() {
        // Each call takes one intent off Robolectric's queue of started activities and returns
        // null once the queue is empty; the tests use that null to check that nothing opened.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void richTextAndImagePopupsKeepTheirWindowAndDailyCap() throws Exception {
        long now = System.currentTimeMillis();
        // The window opened a minute ago and closes in an hour, the cap is 1, and one rich-text ad
        // comes with the image ad.
        ads(0, 1, now - 60000, now + 3600000, "{\"adwordid\":\"1\",\"appAdwordId\":\"rich1\",\"version\":\"1\",\"title\":\"News\","
                + "\"html\":\"<p>hello</p>\",\"buttonName\":\"Go\",\"showButton\":\"1\",\"weburl\":\"\",\"beginTime\":0,\"endTime\":0}", 1);
        showAdWindow(game);
        Map<String, Intent> popups = new HashMap<>();
        // Drains every popup the first show started, keyed by class name, so the order they
        // started in does not matter.
        for (Intent intent; (intent = started()) != null; ) {
            popups.put(intent.getComponent().getClassName(), intent);
        }
        Intent image = popups.get(FlexibleActivity.class.getName());
        assertEquals(server + "/ad/image/login1.png", image.getStringExtra("imageUri"));
        assertEquals("<p>hello</p>", popups.get(AdvertisementActivity.class.getName()).getStringExtra("content"));
        assertEquals(2, popups.size());
        Robolectric.buildActivity(FlexibleActivity.class, image).setup();

        // Shown once of once today; the rich text was shown too.
        showAdWindow(game);
        assertNull(started());

        // Another day, but the (newer) image ad is not yet in its time window.
        game.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putLong("showTime", now - 3 * 86400000L).commit();
        // Backdating showTime by three days puts the last show on an earlier day. That leaves only
        // the new window, which starts in an hour, to keep the version 2 ad hidden.
        ads(0, 2, now + 3600000, now + 7200000, "", 1);
        showAdWindow(game);
        assertNull(started());

        // Another day on which the server allows no show, the ad in its window.
        game.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putLong("showTime", now - 3 * 86400000L).commit();
        ads(0, 3, now - 60000, now + 3600000, "", 0);
        showAdWindow(game);
        assertNull(started());
    }

    private FlexibleActivity loginPopup() throws Exception {
        showAdWindow(game);
        FlexibleActivity popup = Robolectric.buildActivity(FlexibleActivity.class, started()).setup().get();
        // Waits up to 500 rounds of 10 ms, about 5 seconds, running the main looper each round
        // until the popup reports that its real image has replaced the default. The assertion
        // below fails the test if that never happens.
        for (int i = 0; i < 500 && popup.bShowDefaultPhoto; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(popup.bShowDefaultPhoto);
        return popup;
    }

    @Test
    public void loginPopupButtonsClaimVcoinAndGetActivationCode() throws Exception {
        long now = System.currentTimeMillis();
        // A ticket is set by hand for the claim request; forgetSt clears it after the test.
        UserAuthManager.setSt("st-user1");
        // With loginadType 1, the popup's button becomes the V-coin claim.
        ads(1, 1, now - 60000, now + 3600000, "", 3);
        FlexibleActivity popup = loginPopup();
        assertEquals("领取V币", popup.mCloseBtn.getText().toString());
        popup.mCloseBtn.performClick();
        settle();
        ToastDialog toast = (ToastDialog) ShadowDialog.getLatestDialog();
        assertEquals("领取成功，5.0元V币已放入您的账户", toast.pay_dialog_tv.getText().toString());
        // The popup finishes by itself once 2.3 seconds of main-looper time have passed after the
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertTrue(popup.isFinishing());
        // A claim the server refuses (an ad it doesn't know) is answered as a failure.
        List<String> claims = new ArrayList<>();
        // The callback must fire exactly once, with false and the failure text.
        AdvertiseServerApi.changeVcoin(game, SDKUtility.getAppID(game), "st-user1", "none", "vb1", (ok, msg) -> claims.add(ok + " " + msg));
        settle();
        assertEquals(List.of("false 领取失败"), claims);

        // With loginadType 2, the same button hands out the slot's activation code CODE-1 by
        // copying it to the clipboard.
        ads(2, 1, now - 60000, now + 3600000, "", 3);
        popup = loginPopup();
        assertEquals("领取激活码", popup.mCloseBtn.getText().toString());
        popup.mCloseBtn.performClick();
        settle();
        assertEquals("激活码已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getText().toString());
    }

    @Test
    public void loginPopupPhotoOpensItsPageAsWritten() throws Exception {
        long now = System.currentTimeMillis();
        ads(0, 1, now - 60000, now + 3600000, "", 3);
        FlexibleActivity popup = loginPopup();
        FloatBallManager.currentActivity = game; // the game under the float ball
        FloatBallManager.INIT.decorView = (ViewGroup) game.getWindow().getDecorView();
        // With loginadType 0, the button opens the slot's weburl, and the capital L in Login1 must
        // come through unchanged.
        popup.mCloseBtn.performClick();
        assertEquals(server + "/ad/page/Login1", started().getStringExtra(LeGameAcShowActivity.OUT_URL));
    }

    @Test
    public void quitScreenLoginAdButtonClaimsVcoin() throws Exception {
        long now = System.currentTimeMillis();
        UserAuthManager.setSt("st-user1");
        ads(1, 1, now - 60000, now + 3600000, "", 3);
        // Loading slots 1, 2 and 5 lets QuiteActivity find login ad "2" by the adId extra.
        AdvertiseManager.getInstance().getAdvertiseInfo(game, SDKUtility.getAppID(game), "1-2-5", "1", null);
        settle();
        List<String> answers = new ArrayList<>();
        QuiteActivity.setLisener((yes, message) -> answers.add(yes + " " + message));
        // Here the quit screen is opened directly with the login ad's id, not through doQuit.
        QuiteActivity popup = Robolectric.buildActivity(QuiteActivity.class, new Intent(game, QuiteActivity.class).putExtra("adId", "2")).setup().get();
        assertEquals(View.VISIBLE, popup.mCloseBtn.getVisibility());
        popup.mCloseBtn.performClick();
        settle();
        // Opening the popup and the claim's result arrive as two answers, in this order.
        assertEquals(List.of("true MSG_USER_OPEN_POP", "true 领取成功，5.0元V币已放入您的账户"), answers);
    }

    @Test
    public void quitPopupQuitsOnQuitKeepsOnBackClosesOnX() throws Exception {
        List<String> answers = new ArrayList<>();
        IAuthResult exit = (yes, message) -> answers.add(yes + " " + message);
        // The quit ad with its app grid, cached as after login.
        JSONArray apps = new JSONArray();
        for (int i = 0; i < 4; i++) { // the last icon is missing
            // Three icons come from the server's image path and the fourth from an address that
            // answers 404.
            apps.put(new JSONObject().put("name", "app" + i).put("iconAddr", server + (i < 3 ? "/ad/image/app" + i + ".png" : "/status/404")));
        }
        // beginTime 0 and endTime Long.MAX_VALUE keep the quit ad always within its window.
        admin(new JSONObject().put("slots", new JSONArray().put(new JSONObject().put("adwordid", "5").put("appAdwordId", "quit1")
                .put("version", "1").put("beginTime", 0).put("endTime", Long.MAX_VALUE).put("app", apps.toString()))).toString());
        AdvertiseManager.getInstance().getAdvertiseInfo(game, SDKUtility.getAppID(game), "1-2-5", "1", null);
        settle();

        LenovoGameApi.doQuit(game, exit);
        Intent intent = started();
        // doQuit picks quit ad "5" and passes its id to QuiteActivity.
        assertEquals("5", intent.getStringExtra("adId"));
        QuiteActivity popup = Robolectric.buildActivity(QuiteActivity.class, intent).setup().get();
        assertEquals("退出游戏", popup.mQuiteTv.getText().toString());
        popup.mGridView.measure(0, 0); // a window measures a dialog more than once
        // 300 rounds of 10 ms give the icon loads about 3 seconds.
        for (int i = 0; i < 300; i++) { // the icons load
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // All four apps get a cell, including the one whose icon failed to load.
        assertEquals(4, popup.mGridView.getChildCount());
        assertFalse(popup.isFinishing());
        popup.onBackPressed();
        assertTrue(popup.isFinishing());

        LenovoGameApi.doQuit(game, exit);
        popup = Robolectric.buildActivity(QuiteActivity.class, started()).setup().get();
        popup.mCha.performClick();
        assertTrue(popup.isFinishing());

        LenovoGameApi.doQuit(game, exit);
        popup = Robolectric.buildActivity(QuiteActivity.class, started()).setup().get();
        popup.mQuiteTv.performClick();
        // Back, the X and the quit text together leave just two answers in the listener, a
        // negative one before a positive one.
        assertEquals(List.of("false MSG_USER_BACK_POP", "true MSG_USER_OPEN_POP"), answers);
    }
}
