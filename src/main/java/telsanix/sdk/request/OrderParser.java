/*
 * Converts a raw order map, keyed waresid, exorderno, price, quantity and cpprivateinfo, into a
 * ChargeOrder. Price and quantity are normalised to digit strings before they are set.
 */
package telsanix.sdk.request;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderParser {
    public LinkedHashMap<String, String> params;

    public OrderParser(LinkedHashMap<String, String> params) {
        this.params = params;
    }

    public ChargeOrder toChargeOrder() {
        ChargeOrder orderRequest = null;

        // A null map yields a null order rather than an empty one.
        if (params != null) {
            String feeID = params.get("waresid");
            String cpOrderID = params.get("exorderno");
            // Concatenation turns a missing price into the text "null", which fails isNumeric and
            // becomes 0. A missing or non-numeric quantity becomes 1 in the same way.
            String fee = params.get("price") + "";
            String quantityStr = params.get("quantity") + "";
            String cpPrivate = params.get("cpprivateinfo");

            long price = isNumeric(fee) ? Long.parseLong(fee) : 0;
            int quantity = isNumeric(quantityStr) ? Integer.parseInt(quantityStr) : 1;

            orderRequest = new ChargeOrder();
            orderRequest.setFeeId(feeID)
                    .setCpOrderId(cpOrderID)
                    .setFee(price + "")
                    .setQuantity(quantity + "")
                    .setCpPrivate(cpPrivate);
        }

        return orderRequest;
    }

    /**
     * Accepts only strings made entirely of the digits 0 to 9. Signs, spaces, decimal points, null
     * and the empty string all give false.
     */
    public boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
