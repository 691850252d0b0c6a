/*
 * Checks that LenovoGameApi.doPay rejects a request whose external order number is empty or 51
 * characters long. In each case it must show a dialog with the data-error text and never call the
 * IPayResult callback. The loop builds a fresh request for each case and reads the latest dialog
 * Robolectric recorded. It then dismisses that dialog so the next case's dialog is the one
 * checked.
 */
package com.lenovo.lsf.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lenovo.telsanix.uitils.ResourceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePayRequestTest {

    @Test
    public void emptyOrTooLongOrderNumberShowsDataErrorAndNoCallback() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> results = new ArrayList<>();
        // Looks the expected text up by resource name through ResourceProxy, so the check follows
        // whatever the string resource holds.
        String dataError = game.getString(ResourceProxy.getString(game, "com_lenovo_pay_data_error"));
        // new char[51] is all '\0', and replace turns it into 51 sevens.
        String tooLong = new String(new char[51]).replace('\0', '7');
        for (String orderNo : new String[]{"", tooLong}) {
            GamePayRequest request = new GamePayRequest();
            request.addParam(GamePayRequest.Key.WARES_ID, "1001");
            request.addParam(GamePayRequest.Key.EX_ORDER_NO, orderNo);
            request.addParam(GamePayRequest.Key.PRICE, 600L);
            request.addParam(GamePayRequest.Key.QUANTITY, 1L);
            LenovoGameApi.doPay(game, "", request, new IPayResult() {
                @Override
                public void onPayResult(int resultCode, String signValue, String resultInfo) {
                    results.add(resultCode);
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(dataError, ((TextView) dialog.findViewById(ResourceProxy.getId(game, "com_lenovo_tv_dialog_state"))).getText().toString());
            dialog.dismiss();
        }
        // Both cases are rejected before any result is delivered, so the callback list stays
        // empty.
        assertEquals(0, results.size());
    }
}
