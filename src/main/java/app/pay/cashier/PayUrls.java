/*
 * Builds the cashier endpoint URLs by appending a fixed path to the server base, and signs payment
 * parameters.
 */
package app.pay.cashier;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.telsanix.uitils.Utility;

import app.cache.ParamMap3;
import app.cache.util.RsaSigner;

/**
 * 收银台服务器的地址。服务器地址取自 manifest 的 meta-data "lenovo.sdk.server"，各接口挂在其下的 /cashier/。
 */
public class PayUrls {
    public static final String SERVER_META_DATA = "lenovo.sdk.server";

    /**
     * 支付请求的签名私钥（Base64 PKCS#8），本包不带私钥，签名为空
     */
    public static String signKey = "";

    public static String getServer(Context context) {
        // Each call reads the meta-data again; with base S, the init URL is S/cashier/init/app.
        return Utility.getLenovoMetaData(SERVER_META_DATA, context) + "/cashier";
    }

    /** 应用初始化：商品、支付方式、网关参数 */
    public static String getInitAppUrl(Context context) {
        return getServer(context) + "/init/app";
    }

    /** 用户初始化：余额、代金券、默认支付方式 */
    public static String getInitUserUrl(Context context) {
        return getServer(context) + "/init/user";
    }

    /** 余额与限额 */
    public static String getBalanceUrl(Context context) {
        return getServer(context) + "/balance";
    }

    /** 支付前后的提示 */
    public static String getTipsUrl(Context context) {
        return getServer(context) + "/tips";
    }

    /** 创建充值订单 */
    public static String getChargeVoucherUrl(Context context) {
        return getServer(context) + "/chargeVoucher";
    }

    /** 用余额和代金券支付订单 */
    public static String getVoucherChooseUrl(Context context) {
        return getServer(context) + "/voucherChoose";
    }

    /** 查询充值订单 */
    public static String getQueryOrderUrl(Context context) {
        return getServer(context) + "/queryOrder";
    }

    /**
     * 按键名排序的 a=1&b=2 串的 RSA 签名
     */
    public static String signPayParams(ParamMap3 params) {
        // Keys are sorted first so the signature does not depend on the map's iteration order; for
        // example {b=2, a=1} signs "a=1&b=2".
        return RsaSigner.sign(RsaSigner.toSortedQueryString(params.params), signKey);
    }

    public static boolean checkWeChatInstalled(Context context) {
        // Installation is tested by asking PackageManager for the package's info.
        // NameNotFoundException means the package is absent, and any other exception propagates.
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
