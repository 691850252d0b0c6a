/*
 * Every test points the app at a fresh StandInServer, signs in, builds MainActivity as the game
 * and initialises the game API with its app id. app() sets the server's float config, and the
 * @After hook puts it back. ball() does what login success does and returns the ball's view,
 * touch() feeds a synthetic finger to the root view, and openContentPage() taps the ball and
 * returns the JavaScript bridge of the page it opens. Tests read and set FloatBallManager's static
 * members (INIT, dragFloatAdded, setFloatEnabled) directly. They settle background requests with
 * WebAdManagerTest.settle before checking views.
 */
package app.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lenovo.game.ui.LeDragFloatView;
import com.lenovo.game.userauth.UserAuthManagerTest;
import com.lenovo.game.ui.LeFloatContentDialog;
import com.lenovo.game.ui.LeGameAcShowActivity;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.lsf.gamesdk.LenovoGameApi;

import org.json.JSONObject;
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
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import demo.MainActivity;
import host.AppHost;
import standin.StandInServer;

/**
 * The float ball over the game after login and its content page, against the stand-in game
 * server's float config, reminds and pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallManagerTest {
    /**
     * The game activity the ball attaches to, rebuilt before each test.
     */
    private Activity game;
    private String server;

    @Before
    public void start() {
        server = AppHost.pointApp(StandInServer.start()).url();
        UserAuthManagerTest.signIn();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        LenovoGameApi.doInit(game, "cqsy3002.app");
    }

    @After
    public void resetApp() throws Exception {
        // Restores the config with the ball on and the voucher news at 0, so one test's setting
        // does not reach the next.
        app("floatBall=1&news=voucher:0");
    }

    /** Sets the game's float ball on the stand-in game server. */
    private void app(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/game/app").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response makes the call wait until the server has taken the form.
        c.getInputStream().readAllBytes();
    }

    private static void run(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What login success does (UserAuthManager.showAdWindow); the ball's view in the game, or null. */
    private View ball(Activity activity) throws Exception {
        FloatBallManager.INIT.init(activity);
        WebAdManagerTest.settle();
        // findViewById answers null when the ball was never added, as in configOffGivesNoBall.
        return activity.getWindow().getDecorView().findViewById(ResourceProxy.getId(activity, "lenovo_game_fl_drag_parent"));
    }

    /** A finger on the view's visible centre: pressed, moved over 500 ms to x y (when given), lifted. */
    private static void touch(View view, int[] to) {
        Rect visible = new Rect();
        // Uses on-screen bounds, so the finger lands on the part of the view that is visible.
        view.getGlobalVisibleRect(visible);
        View root = view.getRootView();
        float x = visible.centerX();
        float y = visible.centerY();
        long down = SystemClock.uptimeMillis();
        // Events go to the root so they pass through normal dispatch to the view under the point,
        // as a real touch would.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 50 ms apart, with step i covering i/10 of the way: from x 100 to 300 the moves
        // fall at 120, 140 and so on up to 300. With to null the loop is skipped and the gesture
        // is a tap.
        for (int i = 1; to != null && i <= 10; i++) {
            run(50);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (to[0] - x) * i / 10, y + (to[1] - y) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                to == null ? x : to[0], to == null ? y : to[1], 0));
    }

    private FloatWebBridge openContentPage(View ball) {
        touch(ball, null);
        // A tap on the ball shows the content dialog, which is then the latest dialog.
        LeFloatContentDialog page = (LeFloatContentDialog) ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The page's WebView registers the bridge under the name callJava.
        return (FloatWebBridge) shadowOf(page.wv_drag_float).getJavascriptInterface("callJava");
    }

    @Test
    public void ballShowsOnGameAndSnapsToNearestEdgeAfterDrag() throws Exception {
        app("floatBall=1");
        View view = ball(game);
        LeDragFloatView ball = FloatBallManager.getDragFloatView(FloatBallManager.INIT);
        run(5000);
        // Dragged to 10 pixels short of maxX, a third of the way down maxY.
        touch(view, new int[]{ball.maxX - 10, ball.maxY / 3});
        run(1000);
        // After release the ball snaps right: its left margin is maxX plus two thirds of its
        // width, e.g. 900 + 60 = 960 for maxX 900 and width 90.
        assertEquals(ball.maxX + ball.width * 2 / 3, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);
        // A drag is not taken as a tap, so no content page opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LeFloatContentDialog);
    }

    @Test
    public void tapOpensContentPageWhoseBridgeAnswers() throws Exception {
        app("floatBall=1");
        FloatWebBridge bridge = openContentPage(ball(game));
        LeFloatContentDialog page = (LeFloatContentDialog) ShadowDialog.getLatestDialog();
        // The page URL carries the app id as openAppId.
        assertEquals(server + "/game/float/page?openAppId=cqsy3002.app", shadowOf(page.wv_drag_float).getLastLoadedUrl());
        assertEquals("cqsy3002.app", bridge.getAppId());
        // The bridge hands the page a service ticket, which begins with ST-.
        assertTrue(bridge.getStData(), bridge.getStData().startsWith("ST-"));
        assertEquals("cqsy3002.app", new JSONObject(bridge.getDeviceInfo()).getString("GameID"));
        assertTrue(bridge.isBall());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.wv_drag_float.getSettings().getMixedContentMode());
    }

    @Test
    public void pageCookiesGoToFloatServer() throws Exception {
        app("floatBall=1");
        FloatWebBridge bridge = openContentPage(ball(game));
        CookieSyncManager.createInstance(game); // on a device, creating the page's WebView does this
        // These bridge calls store the page's max id and expired ids as cookies for the float
        // server's URLs.
        bridge.setCooKieMaxId("7");
        bridge.setCooKieExpierId("3,4");
        String cookies = CookieManager.getInstance().getCookie(server + "/game/float/news?type=voucher");
        // The cookie string is the assertion message, so a failure shows what was set.
        assertTrue(cookies, cookies.contains("maxId=7") && cookies.contains("maxExpierId=3,4"));
    }

    /**
     * Intent for the out-link activity, with the URL to show in its OUT_URL extra.
     */
    private static Intent outLink(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), LeGameAcShowActivity.class).putExtra(LeGameAcShowActivity.OUT_URL, url);
    }

    /** The ball's content page and an out-link page of the float server, each with its WebView. */
    private WebView[] floatServerPages() throws Exception {
        app("floatBall=1");
        openContentPage(ball(game));
        WebView content = ((LeFloatContentDialog) ShadowDialog.getLatestDialog()).wv_drag_float;
        // An out-link page built straight from an intent that holds a float-server news URL.
        LeGameAcShowActivity page = Robolectric.buildActivity(LeGameAcShowActivity.class, outLink(server + "/game/float/news?type=voucher")).setup().get();
        return new WebView[]{content, page.wv_drag_float};
    }

    @Test
    public void linksToOtherSitesOpenInBrowser() throws Exception {
        for (WebView web : floatServerPages()) {
            WebViewClient client = shadowOf(web).getWebViewClient();
            // A URL on the float server stays in the WebView. One on another site is taken over
            // and started as an activity whose data is that URL.
            assertFalse(client.shouldOverrideUrlLoading(web, server + "/game/float/news?type=gift"));
            assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/help"));
            assertEquals("https://www.example.com/help", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
        // Opened straight at another site, the out-link page finishes at once and passes the URL
        // on.
        LeGameAcShowActivity page = Robolectric.buildActivity(LeGameAcShowActivity.class, outLink("https://www.example.com/help")).setup().get();
        assertTrue(page.isFinishing());
        assertEquals("https://www.example.com/help", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** A request of the page itself (main frame) or of one of its parts. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A dynamic proxy: isForMainFrame answers mainFrame, and every other method, getUrl among
        // them, answers with the parsed Uri.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(url));
    }

    @Test
    public void missingPartKeepsPageMissingPageShowsErrorView() throws Exception {
        // A connection-refused error for a sub-resource request.
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
        // A 404 response with no body or headers.
        WebResourceResponse missing = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        for (WebView web : floatServerPages()) {
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Failures of an image do not hide the page. Only the 404 on the main frame sets the
            // WebView GONE.
            client.onReceivedError(web, request(server + "/ad/image/x.png", false), offline);
            client.onReceivedHttpError(web, request(server + "/ad/image/y.png", false), missing);
            assertEquals(View.VISIBLE, web.getVisibility());
            client.onReceivedHttpError(web, request(server + "/game/float/news?type=x", true), missing);
            assertEquals(View.GONE, web.getVisibility());
        }
    }

    @Test
    public void outLinkOpensPageWhoseCloseReturns() throws Exception {
        app("floatBall=1&news=voucher:1");
        String url = server + "/game/float/news?type=voucher";
        // The bridge starts the out-link activity, and the test builds that activity from the
        // started intent.
        openContentPage(ball(game)).openOutLinkUrl(url);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LeGameAcShowActivity page = Robolectric.buildActivity(LeGameAcShowActivity.class, started).setup().get();
        assertEquals(url, shadowOf(page.wv_drag_float).getLastLoadedUrl());
        // The close icon finishes the out-link page.
        page.findViewById(ResourceProxy.getId(page, "com_lenovo_game_outlink_iv_close")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void redDotShowsWhileRemindSaysSoAndGoesWhenPageSavesMaxId() throws Exception {
        // The server's voucher news is set to 7.
        app("floatBall=1&news=voucher:7");
        // With the stored max ids cleared, the game has seen nothing, so the remind dot shows.
        game.getSharedPreferences("le_game_sdk_max_id", 0).edit().clear().commit();
        FloatBallManager.dragFloatAdded = false;
        View view = ball(game);
        run(5000);
        View dot = view.findViewById(ResourceProxy.getId(game, "lenovo_game_iv_drag_float_remind"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // The page saves maxId 7 for voucher, matching the server's value, so once the page closes
        // the dot is hidden.
        openContentPage(view).saveMaxUpdateID("{\"arr\":[{\"type\":\"voucher\",\"maxId\":\"7\"}]}");
        WebAdManagerTest.settle();
        ShadowDialog.getLatestDialog().dismiss();
        // Runs the work that the dismissal posted, without advancing the clock.
        run(0);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void droppedOnDeleteAreaBallStaysHiddenForSession() throws Exception {
        app("floatBall=1");
        View view = ball(game);
        LeDragFloatView ball = FloatBallManager.getDragFloatView(FloatBallManager.INIT);
        View parent = ball.parentView;
        float dp = game.getResources().getDisplayMetrics().density;
        // Drop point: centred horizontally and 100 dp above the parent's bottom. With density 2
        // and a 1600 px parent, y is 1600 - 200 = 1400.
        touch(view, new int[]{parent.getWidth() / 2, parent.getHeight() - (int) (100 * dp)});
        run(1000);
        // Dropped there, the ball has left its parent.
        assertFalse(ball.hasParent());

        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(0);
        // A new game activity in the same run gets no ball.
        assertNull(next.getWindow().getDecorView().findViewById(ResourceProxy.getId(game, "lenovo_game_fl_drag_parent")));
    }

    /** The game resumed before the float config came, and again after the ball was hidden (as at a switch of account). */
    @Test
    public void ballShowsOnGameResumedBeforeConfigAndAfterBeingHidden() throws Exception {
        app("floatBall=1");
        // With float disabled, an activity is created, started and given init before it resumes.
        // settle then lets the config request finish after the resume.
        FloatBallManager.setFloatEnabled(false);
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).create().start();
        FloatBallManager.INIT.init(other.get());
        other.resume();
        WebAdManagerTest.settle();
        LeDragFloatView ball = FloatBallManager.getDragFloatView(FloatBallManager.INIT);
        // The ball ends up attached to that activity.
        assertTrue(ball != null && ball.mActivity == other.get() && ball.hasParent());

        FloatBallManager.INIT.hideDragFloat();
        // After hideDragFloat, a pause and resume adds the ball again.
        other.pause().resume();
        assertTrue(FloatBallManager.getDragFloatView(FloatBallManager.INIT).hasParent());
    }

    @Test
    public void configOffGivesNoBall() throws Exception {
        app("floatBall=0");
        // With floatBall=0, no ball view exists.
        assertNull(ball(game));
    }
}
