/*
 * Collects payment parameters into an insertion-ordered map through addParam, and bulid checks
 * them before they are handed over. bulid checks the external order number, the price and the cp
 * info in that order. The first failure logs an error and yields null; otherwise the same map is
 * returned. LenovoGameApi.doPay calls bulid and shows an error dialog when it gets null.
 */
package com.lenovo.lsf.gamesdk;

import android.text.TextUtils;

import com.lenovo.game.utility.LogUtil;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class GamePayRequest {

    /**
     * Iteration follows the order of the first insert. bulid returns this same instance, not a
     * copy.
     */
    public LinkedHashMap<String, String> params;

    public static final String SEPORATOR = "&";

    public static final String EQUALS = "=";

    /**
     * Inclusive limit: an order number of 50 characters passes and one of 51 is rejected.
     */
    public static final int EXORDER_MAX_LENGTH = 50;

    public static final String TAG_APP = "GamePayRequest";

    /**
     * the class is constants definition of param key.
     */
    public class Key {
        public static final String EX_ORDER_NO = "exorderno";//外部订单号
        public static final String PRICE = "price";//订单金额
        public static final String CPP_RIVATE_INFO = "cpprivateinfo";
        public static final String WARES_ID = "waresid";//商品ID
        public static final String QUANTITY = "quantity";//商品数量
    }

    public GamePayRequest() {

        if (null == params) {
            params = new LinkedHashMap<String, String>();
        }

    }

    /**
     * A repeated key overwrites the value but keeps the key's original position.
     */
    public void addParam(String key, String value) {

        params.put(key, value);
    }

    public LinkedHashMap<String, String> bulid() {

        if (null != params) {

            // 获取订单号
            String exOrderNo = params.get(Key.EX_ORDER_NO);

            // 获取金额
            String javaPriceString = "";
            // A missing price becomes the string "null", which fails isNumeric, so priceid stays
            // 0.
            String price = "" + params.get(Key.PRICE);
            if (isNumeric(price)) {
                javaPriceString = price;
            }

            // 获取cp附加信息
            String cppPrivateInfo = params.get(Key.CPP_RIVATE_INFO);

            // 转换金额
            long priceid = 0;
            if (!TextUtils.isEmpty(javaPriceString)) {

                // isNumeric only checks for digits, so a digit string beyond long range makes
                // parseLong throw NumberFormatException.
                priceid = Long.parseLong(javaPriceString);
            }
            // An empty or missing order number is rejected first, before any other check.
            if (TextUtils.isEmpty(exOrderNo)) {

                LogUtil.e(TAG_APP, "外部订单号不能为空");
                return null;
            } else {
                // 检查订单长度
                if (exOrderNo.length() > EXORDER_MAX_LENGTH) {

                    LogUtil.e(TAG_APP, "外部订单号长度不能超过50位");

                    return null;
                } else {

                    // 不能包含=和&
                    if (exOrderNo.contains(EQUALS)
                            || exOrderNo.contains(SEPORATOR)) {

                        LogUtil.e(TAG_APP, "外部订单号不能包含=和&");
                        return null;
                    }
                }

            }

            // 检查金额
            if (priceid > 5000000) {

                LogUtil.e(TAG_APP, "订单支付金额过大，请检查金额");
                return null;
            }

            // 检查cp附加信息
            if (!TextUtils.isEmpty(cppPrivateInfo)
                    && cppPrivateInfo.length() >= 128) {

                LogUtil.e(TAG_APP, "cp附加信息长度大于128，请检查");
                return null;
            }

        }

        return params;
    }

    public boolean isNumeric(String str) {

        // Only plain digits pass, so "100" is accepted while "12.5", "-3" and "" fail, and the
        // price then counts as 0.
        return !TextUtils.isEmpty(str) && Pattern.compile("[0-9]*").matcher(str).matches();
    }

    /**
     * The long is stored in decimal form, e.g. addParam(Key.PRICE, 100L) stores "100".
     */
    public void addParam(String key, long value) {

        params.put(key, "" + value);

    }

}
