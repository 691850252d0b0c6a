/*
 * Checks that doPay drops a pay call made within 500 ms of the one before. An accepted call shows
 * a LocalDialog over its activity. A dropped call shows nothing, which the test sees as the latest
 * dialog staying the same.
 */
package com.lenovo.api;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lenovo.telsanix.ui.LocalDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

import app.pay.cashier.PaySdk;
import host.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LenovoPayApiTest {

    /** The loaders left showing go, so the next pay does not dismiss them after this test's looper is gone. */
    @After
    public void dismissLoaders() {
        PaySdk.INIT.dismissDialogs();
    }

    @Test
    public void secondPayWithin500msIsDropped() throws Exception {
        AppHost.pointApp(StandInServer.start());
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // The order's fields, kept in insertion order: ware id, order number, price and quantity.
        LinkedHashMap<String, String> order = new LinkedHashMap<>();
        order.put("waresid", "1001");
        order.put("exorderno", "D1");
        order.put("price", "600");
        order.put("quantity", "1");
        IPayResultCallback callback = new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
            }
        };

        // each accepted call shows the real-name loader over the activity it was called from
        LenovoPayApi.doPay(first, order, callback);
        LocalDialog loader = (LocalDialog) ShadowDialog.getLatestDialog();
        // The first call is accepted, and its loader belongs to first.
        assertSame(first, loader.context);

        // Waits just past 500 ms before the next calls.
        Thread.sleep(510);
        LenovoPayApi.doPay(first, order, callback);
        // Made right after the call above, well inside 500 ms, so no loader shows for second.
        LenovoPayApi.doPay(second, order, callback);
        assertSame(loader, ShadowDialog.getLatestDialog());

        Thread.sleep(510);
        // 510 ms later, the call for second is accepted and shows its own loader.
        LenovoPayApi.doPay(second, order, callback);
        LocalDialog secondLoader = (LocalDialog) ShadowDialog.getLatestDialog();
        assertSame(second, secondLoader.context);
        assertTrue(secondLoader.isShowing());
    }
}
