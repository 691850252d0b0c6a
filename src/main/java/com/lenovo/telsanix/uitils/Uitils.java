/*
 * Converts dp to pixels, finds and caches the status bar height, wraps the emulator check, and
 * maps card number and password lengths to an operator code. getStatusbarHeight falls back on
 * getDensityDimen, and its result is kept in a static field shared by all callers.
 */
package com.lenovo.telsanix.uitils;

import android.content.Context;

import com.lenovo.game.utility.SDKUtility;

public class Uitils {

    /** 状态栏高度 */
    public static int sStatusbarHeight = -1;

    /** 默认状态栏高度 */
    public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18;

    /** 获取通用的dp值dp转换px */
    public static int getDensityDimen(Context context, int dp) {

        // density is pixels per dp; at 1.5, dp 18 gives Math.round(27.0) = 27 px.
        float rate = context.getResources().getDisplayMetrics().density;
        int dimen = Math.round(rate * dp);
        return dimen;
    }

    /** 获取状态栏高度 */
    public static int getStatusbarHeight(Context context) {
        // The negative starting value marks the height as not yet computed. Once it is set it is
        // never recomputed, so the first Context passed in decides the value for the rest of the
        // process.
        if (sStatusbarHeight < 0) {
            int statusBarHeight = 0;

            // The height comes from the framework's "android" package; if that dimen is missing or
            // zero, 18 dp converted by getDensityDimen is used instead.
            int resourceId = context.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources()
                        .getDimensionPixelSize(resourceId);
            }

            if (statusBarHeight > 0) {
                sStatusbarHeight = statusBarHeight;
            } else {
                statusBarHeight = getDensityDimen(context,
                        UI_DEFAULT_STATUSBAR_HEIGHT);
                sStatusbarHeight = statusBarHeight;
            }
        }
        return sStatusbarHeight;
    }

    /**
     * 判断是否是模拟器
     *
     * @return true=模拟器，false=手机
     */
    public static Boolean isEmulator(Context context) {
        return SDKUtility.isEmulator(context);
    }

    /**
     * 获得运营商
     *
     * @return 运营商编码，无法识别时返回666
     */
    public static int getOperator(int numberLength, int passwordLength) {
        // Maps card number and password length pairs to codes 0, 1 or 2; any other pair gives 666.
        int mOperator = 0;
        if (numberLength == 16 && (passwordLength == 17 || passwordLength == 21)) {
            mOperator = 0;
        } else if (numberLength == 19 && passwordLength == 18) {
            mOperator = 2;
        } else if (numberLength == 17 && passwordLength == 18) {
            mOperator = 0;
        } else if (numberLength == 10 && passwordLength == 8) {
            mOperator = 0;
        } else if (numberLength == 15 && passwordLength == 19) {
            mOperator = 1;
        } else {
            mOperator = 666;
        }
        return mOperator;
    }
}
