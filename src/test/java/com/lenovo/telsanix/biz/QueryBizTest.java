package com.lenovo.telsanix.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lenovo.telsanix.callback.ChargeCallback;
import com.lenovo.telsanix.callback.QueryResultBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import standin.CashierService;
import standin.StandInServer;
import telsanix.sdk.request.ChargeOrder;

@RunWith(RobolectricTestRunner.class)
public class QueryBizTest {
    private final List<String> results = new ArrayList<>();

    /** Runs app time and waits for the stand-in's replies until a result arrives. */
    private void await() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void poll(Activity activity, ChargeOrder order) throws InterruptedException {
        QueryBiz.INIT.pollingQuery(activity, order, false, new QueryResultBack() {
            @Override
            public void onSuccess(String orderId, String msg) {
                results.add("paid " + orderId);
            }

            @Override
            public void onError(String orderId, int code, String msg) {
                results.add("error " + code + " " + orderId);
            }
        });
        await();
    }

    @Test
    public void chargeOrderStaysUnpaidUntilTheServerSaysPaid() throws Exception {
        AppHost.pointApp(StandInServer.start());
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        final ChargeOrder order = new ChargeOrder().setFeeId("1001").setCpOrderId("Q1").setFee("600").setQuantity("1")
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
        assertEquals("[charged]", results.toString());

        results.clear();
        poll(cashier, order);
        assertEquals("[error 1 Q1]", results.toString());

        // only a test pays: the order as the stand-in stores it
        CashierService.orders().get(order.getResultBody().transID).put("orderStatus", "1");
        results.clear();
        poll(cashier, order);
        assertEquals("[paid Q1]", results.toString());
    }
}
