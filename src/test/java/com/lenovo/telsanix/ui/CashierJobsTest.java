/*
 * Drives the pay flow the way a player would. logIn() starts MainActivity, calls the JS bridge's
 * init and login, fills in the login form and waits for the login callback script. Each test then
 * calls sendPay() to reach PayActionActivity and taps views it looks up by resource name in the
 * top activity. Screens tracks that top activity and the scripts the app sends to the game, and
 * run() advances the main looper while waiting for TaskExecutor's background requests. What the
 * game heard is read from ShadowLog entries under jiugong_log, and charge orders are inspected or
 * marked paid through CashierService.orders().
 */
package com.lenovo.telsanix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.login.ui.Screens;
import com.lenovo.payplussdk.api.PayH5Activity;
import com.lenovo.telsanix.bean.TipsResultBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import app.cache.JsonUtils;
import app.cache.TaskExecutor;
import app.pay.cashier.PaySdk;
import demo.JSBridge;
import demo.MainActivity;
import host.AppHost;
import standin.CashierService;
import standin.StandInServer;

/**
 * The cashier's jobs from the game's yytxSendPay, after a login, against the stand-in cashier
 * (which leaves every charge unpaid unless a test marks it paid).
 */
@RunWith(RobolectricTestRunner.class)
public class CashierJobsTest {
    /**
     * Holds the started activities and the collected scripts; id() and view() search its top()
     * activity.
     */
    private final Screens screens = new Screens();
    /**
     * Set to a fresh value by each sendPay() so lastChargeOrder() finds only this test's charge.
     */
    private String cpOrderId;

    @Before
    public void logIn() {
        AppHost.pointApp(StandInServer.start());
        // The bridge flags are static and persist between tests in one JVM, so they are reset
        // before init and login.
        JSBridge.jsIsInIt = false;
        JSBridge.inLogOutCD = false;
        screens.start(MainActivity.class);
        // Reports the game's init to the bridge before the login call.
        JSBridge.JsInited("{\"value\":1}");
        JSBridge.yytxLogin();
        screens.until(() -> screens.top() instanceof LgPsLoginCommonActivity);
        ((TextView) view("at_account")).setText("13800138000");
        ((TextView) view("et_password")).setText("abc12345");
        // lastClickTime is static; zeroing it keeps a value left by an earlier test from affecting
        // this click.
        LgPsLoginCommonActivity.lastClickTime = 0;
        view("b_login").performClick();
        // Login counts as done once the app has sent the game a script starting with
        // window.yytxLoginBack(.
        assertTrue(screens.until(() -> screens.scripts.stream().anyMatch(s -> s.startsWith("window.yytxLoginBack("))));
    }

    private static String order(String cpOrderId) {
        // A product_price of 600 shows as ¥6.00 in the cashier, so the price is in hundredths;
        // cp_order_id is spliced in raw and must contain no quote.
        return "{\"product_id\":\"1001\",\"product_price\":600,\"productDesc\":\"60 Diamonds\",\"product_name\":\"60 Diamonds\","
                + "\"cp_order_id\":\"" + cpOrderId + "\",\"role_id\":\"r1\",\"role_name\":\"hero\",\"server_id\":\"s1\","
                + "\"server_name\":\"S1\",\"guild_name\":\"\",\"role_level\":10,\"remainCoinNum\":0,\"pay_time\":1700000000,"
                + "\"role_vip\":\"0\",\"ratio\":10,\"balance\":0}";
    }

    /** The game's yytxSendPay, up to the cashier showing the order. */
    private PayActionActivity sendPay() {
        cpOrderId = "CP" + System.nanoTime();
        JSBridge.yytxSendPay(order(cpOrderId));
        // the cashier is up and the tips server has answered
        assertTrue(screens.until(() -> screens.top() instanceof PayActionActivity && text("com_lenovo_pay_center_title").length() > 0
                && PaySdk.INIT.tipsResult != null));
        return (PayActionActivity) screens.top();
    }

    /** Picks a pay type in the cashier's grid, as a tap on its cell does, and taps the charge button. */
    private void charge(String payTypeName) {
        // Matches each cell by its label, not by position, so the order of pay types in the grid
        // doesn't matter.
        AdapterView<?> grid = (AdapterView<?>) view("com_lenovo_gv_pay_type");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter, with no recycled view passed in.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(id("com_lenovo_tv_pay_type"))).getText().toString().equals(payTypeName)) {
                cell.performClick();
            }
        }
        // The charge tap comes after the whole grid is scanned, whether or not a label matched.
        view("com_lenovo_tv_pay_charge").performClick();
    }

    /** What the game heard of the payment (the game's channel listener logs each result). */
    private List<String> payResults() {
        List<String> results = new ArrayList<>();
        // Only messages starting with the pay-result prefix count; other lines under the tag are
        // ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jiugong_log")) {
            if (item.msg.startsWith("支付")) {
                results.add(item.msg);
            }
        }
        return results;
    }

    /** The charge order the stand-in cashier created for this test's game order. */
    private Map<String, String> lastChargeOrder() {
        for (Map<String, String> order : CashierService.orders().values()) {
            // A prefix match, so a stored cpOrderID that extends the game's id still matches; the
            // first match in the map's iteration order wins.
            if (order.get("cpOrderID").startsWith(cpOrderId)) {
                return order;
            }
        }
        // null until a charge exists; the until() conditions in the tests rely on this.
        return null;
    }

    @Test
    public void sendPayOpensCashierWithOrderNameAndPrice() {
        sendPay();
        // The title joins the product name and the price, with 600 shown as ¥6.00.
        assertEquals("60 Diamonds-¥6.00", text("com_lenovo_pay_center_title"));
        assertEquals("立即充值 ¥6.00", text("com_lenovo_tv_pay_charge"));
        // Opening the cashier reports nothing to the game.
        assertTrue(payResults().isEmpty());
    }

    @Test
    public void chosenCouponLowersTheCharge() {
        sendPay();
        view("com_lenovo_ll_center_coupon").performClick();
        PayCouponsDialog coupons = (PayCouponsDialog) ShadowDialog.getLatestDialog();
        // Picks the first coupon in the dialog's list, which also closes the dialog.
        coupons.couponsAdapter.getView(0, null, coupons.com_lenovo_lv_coupons).performClick();
        assertFalse(coupons.isShowing());
        // run(0) only waits for background work and takes one screen step, letting the cashier
        // update its prices.
        run(0);
        // The first coupon takes ¥1.00 off ¥6.00, which leaves ¥5.00 on the charge button.
        assertEquals("-¥1.00", text("com_lenovo_tv_coupon_pay"));
        assertEquals("立即充值 ¥5.00", text("com_lenovo_tv_pay_charge"));
    }

    @Test
    public void scanCodeChargeStaysUnpaidAndGameHearsFailure() {
        PayActionActivity cashier = sendPay();
        charge("微信扫码");
        // The dialog can show before its QR image is set, so the test waits for both.
        assertTrue(screens.until(() -> shown(PayCenterQrDialog.class) != null
                && shown(PayCenterQrDialog.class).com_lenovo_iv_qr.getDrawable() != null));
        PayCenterQrDialog qr = shown(PayCenterQrDialog.class);
        assertEquals("0", lastChargeOrder().get("orderStatus"));
        // 5 s, then 60 queries 3 s apart, all unpaid
        run(190000);
        // After polling ends unpaid, the dialog shows its refresh option.
        assertEquals(View.VISIBLE, qr.com_lenovo_ll_qr_refrsh.getVisibility());
        assertEquals("0", lastChargeOrder().get("orderStatus"));
        qr.com_lenovo_iv_qr_close_back.performClick();
        assertFalse(qr.isShowing());
        // Leaving the cashier is the step that reports the failure to the game.
        cashier.onBackPressed();
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(payResults().get(0), payResults().get(0).startsWith("支付失败：pay failed: "));
    }

    @Test
    public void h5ChargeStaysUnpaidAndGameHearsFailure() {
        sendPay();
        charge("支付宝");
        assertTrue(screens.until(() -> screens.top() instanceof PayH5Activity));
        assertEquals("0", lastChargeOrder().get("orderStatus"));
        // Closing the H5 page without paying reports a failure to the game.
        screens.top().finish();
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(payResults().get(0), payResults().get(0).startsWith("支付失败：pay failed: "));
    }

    /** The H5 pay page for the given pay type, and its WebView's client. */
    private PayH5Activity h5Page(String payTypeName) {
        sendPay();
        charge(payTypeName);
        assertTrue(screens.until(() -> screens.top() instanceof PayH5Activity));
        return (PayH5Activity) screens.top();
    }

    private static WebViewClient client(PayH5Activity page) {
        // The client the activity installed on its WebView, so tests can call its callbacks
        // directly.
        return shadowOf(page.webView).getWebViewClient();
    }

    @Test
    public void h5PageDoesNotLoadOverABadCertificateEvenWhenTheUserContinues() {
        PayH5Activity page = h5Page("支付宝");
        final List<String> handled = new ArrayList<>();
        // Calls the SSL error callback directly, with a recording handler and no SslError object.
        client(page).onReceivedSslError(page.webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                handled.add("proceed");
            }

            @Override
            public void cancel() {
                handled.add("cancel");
            }
        }, null);
        // Taps the positive button of the alert the client raised; even then the handler must see
        // only cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(0);
        assertEquals("[cancel]", handled.toString());
        // The page closes as well, and the game hears a failure.
        assertTrue(page.isFinishing());
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(payResults().get(0), payResults().get(0).startsWith("支付失败：pay failed: "));
    }

    @Test
    public void h5PageStaysWhenAnImageOfItFailsToLoad() {
        PayH5Activity page = h5Page("支付宝");
        // A subresource failure: not the main frame, a host lookup error, and an image URL.
        client(page).onReceivedError(page.webView, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1/logo.png");
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        run(0);
        // An error outside the main frame must leave the page open and report nothing.
        assertFalse(page.isFinishing());
        assertTrue(payResults().isEmpty());
    }

    @Test
    public void weChatPageEndsWhenNoAppTakesItsPayLink() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers a package under that name so the app counts as installed when the page checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        PayH5Activity page = h5Page("微信支付");
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device with nothing to take the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Hands the page a pay link that no installed activity takes; the page must then finish
        // and report a failure.
        client(page).shouldOverrideUrlLoading(page.webView, "weixin://wap/pay?prepayid=wx1");
        assertTrue(page.isFinishing());
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(payResults().get(0), payResults().get(0).startsWith("支付失败：pay failed: "));
    }

    @Test
    public void phoneCardChargeStaysUnpaidAndGameHearsFailureOnClose() {
        sendPay();
        charge("充值卡");
        assertTrue(screens.until(() -> screens.top() instanceof PayPhoneCardActivity && ((AdapterView<?>) view("com_lenovo_gv_pay_card")).getCount() > 0));
        ((TextView) view("com_lenovo_et_card_number")).setText("12345678901234567");
        ((TextView) view("com_lenovo_et_card_passwd")).setText("123456789012345678");
        // Submits the 17-digit number and 18-digit password; the flow returns to the cashier once
        // the charge is created.
        view("com_lenovo_tv_to_pay").performClick();
        assertTrue(screens.until(() -> screens.top() instanceof PayActionActivity));
        assertEquals("12345678901234567", lastChargeOrder().get("cardNumber"));
        assertEquals("0", lastChargeOrder().get("orderStatus"));
        // Coming back from the card page reports nothing; the report comes only when the cashier
        // is closed.
        assertTrue(payResults().isEmpty());
        // Close and then the cancel dialog's left button is the path that leaves the cashier.
        view("com_lenovo_pay_iv_center_close").performClick();
        ((PayCancelDialog) ShadowDialog.getLatestDialog()).com_lenovo_pay_cancel_left_btn.performClick();
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(payResults().get(0), payResults().get(0).startsWith("支付失败：pay failed: "));
    }

    @Test
    public void closingThroughCancelDialogReportsToGame() {
        PayActionActivity cashier = sendPay();
        view("com_lenovo_pay_iv_center_close").performClick();
        PayCancelDialog cancel = (PayCancelDialog) ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        // The agree button keeps the player in the cashier.
        cancel.com_lenovo_pay_cancel_agree.performClick();
        assertFalse(cashier.isFinishing());
        // Opening the dialog again and taking the left button this time closes the cashier and
        // reports to the game.
        view("com_lenovo_pay_iv_center_close").performClick();
        ((PayCancelDialog) ShadowDialog.getLatestDialog()).com_lenovo_pay_cancel_left_btn.performClick();
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(cashier.isFinishing());
        assertTrue(payResults().get(0), payResults().get(0).startsWith("支付失败：pay failed: "));
    }

    @Test
    public void cancelTipWithoutCodeLeavesStraightAway() {
        PayActionActivity cashier = sendPay();
        // the tips server's reply, with its cancel tip but no code for it
        PaySdk.INIT.tipsResult = JsonUtils.fromJson(TipsResultBean.class,
                "{\"code\":10000,\"data\":{\"cancelPay\":{\"tips\":[\"Leave now?\"]}}}");
        // With no code in the cancel tip, close skips the cancel dialog and leaves at once.
        view("com_lenovo_pay_iv_center_close").performClick();
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(cashier.isFinishing());
        assertTrue(payResults().get(0), payResults().get(0).startsWith("支付失败：pay failed: "));
    }

    @Test
    public void emptyOr51CharOrderNumberGetsDataErrorAndNoCallback() {
        // The second id is a literal of 51 digits.
        for (String cpOrderId : new String[]{"", "123456789012345678901234567890123456789012345678901"}) {
            JSBridge.yytxSendPay(order(cpOrderId));
            // Lets the rejection dialog appear.
            run(0);
            Dialog dialog = null;
            // Keeps the last listed dialog that is still showing and has the state view, skipping
            // dialogs left over from earlier.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shown.findViewById(id("com_lenovo_tv_dialog_state")) != null) {
                    dialog = shown;
                }
            }
            assertEquals("订单数据有误，请稍后重试", ((TextView) dialog.findViewById(id("com_lenovo_tv_dialog_state"))).getText().toString());
            dialog.findViewById(id("com_lenovo_tv_dialog_ok")).performClick();
            // Gives the dialog 2 s of app time to close after its OK tap.
            run(2000);
            assertFalse(dialog.isShowing());
        }
        // Neither rejected order started an activity, and the game heard nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(payResults().isEmpty());
    }

    @Test
    public void paidChargeShowsSuccessAndGameGetsPaySuccessed() {
        PayActionActivity cashier = sendPay();
        charge("微信扫码");
        assertTrue(screens.until(() -> shown(PayCenterQrDialog.class) != null && lastChargeOrder() != null));
        // the player scans and pays (only a test may do this to the stand-in)
        lastChargeOrder().put("orderStatus", "1");
        // Once the charge reads "1", the QR flow shows the success dialog.
        assertTrue(screens.until(() -> shown(PaySuccessDialog.class) != null));
        PaySuccessDialog success = shown(PaySuccessDialog.class);
        success.com_lenovo_pay_success_ok.performClick();
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(cashier.isFinishing());
        // Exactly one result reached the game: the success message.
        assertEquals("[支付成功]", payResults().toString());
        // The game also receives a script with the paid amount, 600 as in product_price.
        assertTrue(screens.until(() -> screens.scripts.contains("window.SdkPaySuccessed({\"money\":600})")));
    }

    @Test
    public void paidChargeWithoutTipsStillReachesTheGame() {
        PayActionActivity cashier = sendPay();
        // as when the tips request failed
        PaySdk.INIT.tipsResult = null;
        charge("微信扫码");
        assertTrue(screens.until(() -> shown(PayCenterQrDialog.class) != null && lastChargeOrder() != null));
        lastChargeOrder().put("orderStatus", "1");
        // No success-dialog tap happens here; the result reaches the game even though tipsResult
        // is null.
        assertTrue(screens.until(() -> !payResults().isEmpty()));
        assertTrue(cashier.isFinishing());
        assertEquals("[支付成功]", payResults().toString());
    }

    // ---- the device ----

    private <T extends Dialog> T shown(Class<T> type) {
        // Returns the first dialog of that type that is still showing, or null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    private int id(String name) {
        // Resolves ids by name in the top activity's package, so view() searches whatever screen
        // is current at the time of the call.
        return screens.top().getResources().getIdentifier(name, "id", screens.top().getPackageName());
    }

    private View view(String idName) {
        return screens.top().findViewById(id(idName));
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** Runs the main looper through the given app time in steps, waiting for the app's requests at each. */
    private void run(long millis) {
        // Each pass waits up to 2 s of wall time (200 × 10 ms) for TaskExecutor to go idle, steps
        // screens, and then advances app time by 500 ms. run(0) makes one pass with no looper
        // advance; run(190000) makes 381 passes.
        for (long passed = 0; ; passed += 500) {
            // The instanceof check skips the wait when the executor is not a pool.
            for (int i = 0; i < 200 && TaskExecutor.executor instanceof ThreadPoolExecutor
                    && (((ThreadPoolExecutor) TaskExecutor.executor).getActiveCount() > 0
                    || !((ThreadPoolExecutor) TaskExecutor.executor).getQueue().isEmpty()); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            screens.step();
            if (passed >= millis) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
