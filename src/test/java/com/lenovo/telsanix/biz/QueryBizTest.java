package com.lenovo.telsanix.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lenovo.telsanix.bean.ResultBodyBean;
import com.lenovo.telsanix.callback.ChargeCallback;
import com.lenovo.telsanix.callback.QueryResultBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import standin.CashierService;
import standin.StandInServer;
import telsanix.sdk.request.ChargeOrder;

@RunWith(RobolectricTestRunner.class)
public class QueryBizTest {
    /**
     * Each callback appends one line, such as "paid Q1" or "error 1 Q3"; tests compare the whole
     * list's toString.
     */
    private final List<String> results = new ArrayList<>();

    /** Runs app time and waits for the stand-in's replies until a result arrives. */
    private void await() throws InterruptedException {
        // Stops at the first result or after 20 s of wall time; each pass advances app time by 100
        // ms and then sleeps 10 ms so replies from background threads can reach the looper.
        for (long end = System.currentTimeMillis() + 20000; results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private final QueryResultBack back = new QueryResultBack() {
        @Override
        public void onSuccess(String orderId, String msg) {
            results.add("paid " + orderId);
        }

        @Override
        public void onError(String orderId, int code, String msg) {
            results.add("error " + code + " " + orderId);
        }
    };

    private void poll(Activity activity, ChargeOrder order) throws InterruptedException {
        QueryBiz.INIT.pollingQuery(activity, order, false, back);
        await();
    }

    /** A charge order as the stand-in cashier creates it. */
    private ChargeOrder charged(Activity cashier, String cpOrderId) throws InterruptedException {
        // Fee, amount and charge amount are all 600 for a quantity of 1.
        final ChargeOrder order = new ChargeOrder().setFeeId("1001").setCpOrderId(cpOrderId).setFee("600").setQuantity("1")
                .setAmount("600").setChargeAmount("600");
        ChargeBiz.INIT.doChargePay(cashier, order, new ChargeCallback() {
            @Override
            public void onError() {
                results.add("charge error");
            }

            @Override
            public void onFailed(ChargeOrder failed) {
                results.add("charge failed");
            }

            @Override
            public void onSuccess(ChargeOrder charged) {
                results.add("charged");
            }
        });
        await();
        // Exactly one success callback is required; any charge error fails here, before polling
        // starts.
        assertEquals("[charged]", results.toString());
        // Cleared so poll()'s await waits for the query result rather than returning on the charge
        // result.
        results.clear();
        return order;
    }

    @Test
    public void chargeOrderStaysUnpaidUntilTheServerSaysPaid() throws Exception {
        AppHost.pointApp(StandInServer.start());
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        final ChargeOrder order = charged(cashier, "Q1");
        poll(cashier, order);
        assertEquals("[error 1 Q1]", results.toString());

        // only a test pays: the order as the stand-in stores it
        CashierService.orders().get(order.getResultBody().transID).put("orderStatus", "1");
        // Cleared so the second poll's result is the only entry.
        results.clear();
        poll(cashier, order);
        assertEquals("[paid Q1]", results.toString());
    }

    @Test
    public void aNewPollIsLeftAloneByTheReplyToTheOneBefore() throws Exception {
        AppHost.pointApp(StandInServer.start());
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeOrder paid = charged(cashier, "Q2");
        ChargeOrder unpaid = charged(cashier, "Q3");
        // Only the first order is paid; if its late reply reached the second poll, results would
        // read "paid" instead of "error 1 Q3".
        CashierService.orders().get(paid.getResultBody().transID).put("orderStatus", "1");
        QueryBiz.INIT.pollingQuery(cashier, paid, false, back);
        // the first query goes out; its reply waits on the main looper while the player starts over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Waits up to 5 s of wall time until the first query's reply is posted to the main looper;
        // it stays unprocessed until poll() below runs.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The new poll starts before that reply is handled, and the assertion requires the stale
        // paid reply to change nothing, not even adding a line for Q2.
        poll(cashier, unpaid);
        assertEquals("[error 1 Q3]", results.toString());
    }

    @Test
    public void aReplyThatIsNoQueryResultEndsThePollWithAnError() throws Exception {
        // Uses its own server instead of pointApp, and the metadata below sends the query to a
        // handler that answers with HTML.
        StandInServer server = StandInServer.start();
        // a server that answers the query with a page of its own
        server.handle("/busy", exchange -> {
            byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(cashier.getPackageManager()).getInternalMutablePackageInfo(cashier.getPackageName())
                .applicationInfo.metaData.putString("lenovo.sdk.server", server.url() + "/busy");
        // No charge is made: the order is built by hand with only a cp order id and a transID.
        ChargeOrder order = new ChargeOrder().setCpOrderId("Q4");
        order.resultBody = new ResultBodyBean();
        order.resultBody.transID = "T4";
        poll(cashier, order);
        // An HTML body in place of a query result ends the poll with the same error code 1 as an
        // unpaid order.
        assertEquals("[error 1 Q4]", results.toString());
    }
}
