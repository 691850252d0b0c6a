package com.lenovo.telsanix.uitils;

import android.content.Context;

import com.lenovo.game.utility.SDKUtility;

public class Uitils {

    /** 状态栏高度 */
    public static int sStatusbarHeight = -1;

    /** 默认状态栏高度 */
    public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18;

    /** 获取通用的dp值dp转换px */
    public static int getDensityDimen(Context context, int id) {

        // Converts dp to px and rounds: density 3.0 with 18 gives 54.
        float rate = context.getResources().getDisplayMetrics().density;
        int dimen = Math.round(rate * id);
        return dimen;
    }

    /** 获取状态栏高度 */
    public static int getStatusbarHeight(Context context) {
        // The result is cached in a static field after the first call, with -1 meaning not yet
        // computed. Later calls ignore the context.
        if (sStatusbarHeight < 0) {
            int statusBarHeight = 0;

            int resourceId = context.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources()
                        .getDimensionPixelSize(resourceId);
            }

            if (statusBarHeight > 0) {
                sStatusbarHeight = statusBarHeight;
            } else {
                // Falls back to 18 dp when the platform dimen is missing or zero.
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
    public static int getOperator(int MCC, int MNC) {
        // Maps a fixed set of MCC/MNC pairs to codes 0, 1 or 2. Any other pair returns 666.
        int mOperator = 0;
        if (MCC == 16 && (MNC == 17 || MNC == 21)) {
            mOperator = 0;
        } else if (MCC == 19 && MNC == 18) {
            mOperator = 2;
        } else if (MCC == 17 && MNC == 18) {
            mOperator = 0;
        } else if (MCC == 10 && MNC == 8) {
            mOperator = 0;
        } else if (MCC == 15 && MNC == 19) {
            mOperator = 1;
        } else {
            mOperator = 666;
        }
        return mOperator;
    }
}
