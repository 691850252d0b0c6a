/*
 * Gathers stateless helpers used across the SDK: app-id lookup from manifest meta-data, an ad
 * display counter kept in the private "ad" SharedPreferences file, unit and screen-size
 * conversions, emulator detection, system bar control and local-day date math. Most methods read
 * straight from the Context or Activity passed in. Shared state lives in two public static fields:
 * emulator, which caches the filtered property output once it is non-empty, and metric, which
 * stays null until getDisplayMetrics fills it. While needShow is unset (read as 0), setAdShowTime
 * cannot raise the shown count above zero.
 */
package com.lenovo.game.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lahm.library.EmulatorCheckCallback;
import com.lahm.library.EmulatorCheckUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 小游戏sdk项目通用工具类
 *
 */
public class SDKUtility {
    /**
     * These are manifest meta-data keys: getAppID tries GAME_APPID first and falls back to
     * OLD_REALMID.
     */
    public final static String OLD_REALMID = "lenovoid:realm";
    public final static String GAME_APPID = "lenovo.open.appid";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; toDay divides by this to number local days.
     */
    public final static long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
    public final static String TAG = "SDKUtility";
    public final static int SECONDS_IN_DAY = 60 * 60 * 24;
    /**
     * This is null until getDisplayMetrics runs, and each call replaces it with a fresh
     * DisplayMetrics of the default display.
     */
    public static DisplayMetrics metric;
    public static final int NO_VALUE = -1;

    /**
     * Throws a RuntimeException rather than returning null when neither key yields a non-empty
     * value, so a returned id is never empty.
     */
    public static String getAppID(Context c) {

        String appid = Utility.getLenovoMetaData(GAME_APPID, c);

        if (TextUtils.isEmpty(appid)) {
            appid = Utility.getLenovoMetaData(OLD_REALMID, c);
            if (TextUtils.isEmpty(appid)) {
                throw new RuntimeException("cannot get appid in LenovoGameApi!");
            }
        }

        return appid;
    }

    public static int getAlreadyShowTime(Context context) {
        SharedPreferences pr = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
        return pr.getInt("alreadyShow", 0);
    }

    public static int getNeedShowTime(Context context) {
        SharedPreferences pr = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
        return pr.getInt("needShow", 0);
    }

    /**
     * 记录广告显示时间，已显示次数未达到需要显示次数时加一
     */
    public static void setAdShowTime(Context context) {
        // Every call stores the current time as showTime, but alreadyShow only grows while below
        // needShow: with already 2 and needShow 3 it becomes 3, and a further call leaves it at 3.
        SharedPreferences pr = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
        int already = pr.getInt("alreadyShow", 0);
        int needShow = pr.getInt("needShow", 0);
        // The logged value is the previous showTime, since it is read before the commit below.
        LogUtil.d(TAG, "AdShowTime(context)=" + getAdShowTime(context));
        if (already < needShow) {
            ++already;
        }
        // commit writes synchronously, so getAdShowTime and getAlreadyShowTime see the new values
        // once this returns.
        pr.edit().putLong("showTime", System.currentTimeMillis()).putInt("alreadyShow", already).commit();
    }

    /**
     * 清除广告已显示次数
     * 
     * @param context
     */
    public static void clearAdShowTime(Context context) {
        SharedPreferences pr = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
        // Only the counter is reset; needShow and showTime keep their values.
        pr.edit().putInt("alreadyShow", 0).commit();
    }

    /**
     * 获取广告上次显示时间
     * 
     * @param context
     * @return
     */
    public static long getAdShowTime(Context context) {
        SharedPreferences pr = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
        return pr.getLong("showTime", 0);
    }

    /**
     * 设置广告需要显示的次数
     * 
     * @param context
     * @param needShow
     */
    public static void setNeedShowTime(Context context, int needShow) {
        SharedPreferences pr = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
        pr.edit().putInt("needShow", needShow).commit();
    }

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        // The float result is truncated by the cast, unlike dip2px, which rounds: at density 2.0,
        // 10.3 dp gives 20 here and 21 there.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources()
                                                                                            .getDisplayMetrics());
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive input to nearest: 21 px at density 2.0 gives
        // 10.5 + 0.5 = 11.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // pxValue is multiplied by density, so this converts dp to px with the same rounding as
        // px2dip.
        return (int) (pxValue * scale + 0.5f);
    }

    public static String vToRNB(String vcoinText) {
        // parseInt throws NumberFormatException on text that isn't a whole number; the value is
        // divided by 10 and shown with one decimal, so "25" gives "2.5" and "7" gives "0.7".
        float vcoins = Integer.parseInt(vcoinText);
        float rmb = vcoins / 10;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(rmb);
    }

    public static int sp2px(Context context, float spValue) {
        // SP scaling applies the user's font scale as well as density, and the cast truncates as
        // in dp2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources()
                                                                                           .getDisplayMetrics());
    }

    public static int getMax(int[] list) {
        // An empty array throws ArrayIndexOutOfBoundsException here; otherwise the first element
        // seeds the scan.
        int Max = list[0];
        for (int i = 1; i < list.length; i++) {
            if (list[i] > Max) {
                Max = list[i];
            }
        }
        return Max;
    }

    public static int getMin(int[] list) {
        // Same seed-and-scan as getMax, with the same failure on an empty array.
        int Min = list[0];
        for (int i = 1; i < list.length; i++) {
            if (list[i] < Min) {
                Min = list[i];
            }
        }
        return Min;
    }

    public static int getScreenWidth(Context context) {
        // These are the resource display metrics; getScreenRealWidth and getScreenRealHeight ask
        // the Display for its real size instead.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int result = -1;
        // Identifier 0 means the dimen was not found, so -1 is returned in that case.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getStatusBarHeight(Application application) {
        int result = -1;
        // Same lookup as the Context overload, reading resources from the Application.
        int resourceId = application.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = application.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Holds the filtered getprop output once read; while it is empty, each property check spawns
     * the process again.
     */
    public static String emulator;

    public static Boolean isEmulator(Context context) {
        // The library check runs first and its callback only logs; the property-based fallback
        // runs only when the library reports nothing.
        boolean emulatorFound = EmulatorCheckUtil.getSingleInstance()
                                              .readSysProperty(context, new EmulatorCheckCallback() {
                                                  @Override
                                                  public void findEmulator(String emulatorInfo) {

                                                      LogUtil.i("isEmulator", "---findEmulator arg0----" + emulatorInfo);

                                                  }
                                              });
        LogUtil.i("isEmulator", "---findEmulator suporcout1----" + emulatorFound);
        if (!emulatorFound) {
            emulatorFound = checkLenovoEmulator();
        }
        LogUtil.i("isEmulator", "---findEmulator suporcout2----" + emulatorFound);
        return emulatorFound;
    }

    public static boolean checkLenovoEmulator() {
        try {
            if (TextUtils.isEmpty(emulator)) {
                // Runs the getprop shell command and reads all of its stdout in 1024-byte chunks;
                // any exec or I/O failure lands in the catch and returns false.
                Process process = Runtime.getRuntime().exec("getprop ro.channel");
                InputStream is = process.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n = 0;
                while (-1 != (n = bis.read(buffer))) {
                    output.write(buffer, 0, n);
                    output.flush();
                }
                emulator = output.toString("utf-8");
                output.close();
                bis.close();
                process.destroy();
            }

            // Any value left non-empty after punctuation is stripped and whitespace trimmed counts
            // as an emulator; a blank property leaves the cache empty, so the next call reruns the
            // command.
            if (!TextUtils.isEmpty(emulator)) {
                String filter = StringFilter(emulator);
                emulator = filter;
                if (!TextUtils.isEmpty(filter)) {
                    LogUtil.i("isEmulator", "---findEmulator emulator----" + emulator);
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 过滤特殊字符
     * 
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // Every character in this class, ASCII and full-width punctuation alike, is removed, then
        // the result is trimmed: "a.b!" gives "ab".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /** 获取屏幕宽高 **/
    public static void getDisplayMetrics(Context context) {
        // Fills the static metric field instead of returning it, so callers must call this before
        // reading metric.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);

    }

    public static int getScreenRealWidth(Context context) {
        Display displays = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outPoint = new Point();
        // Both branches write into outPoint; getRealSize includes areas used by system
        // decorations, while getSize reports the size available to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可能有虚拟按键的情况
            displays.getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            displays.getSize(outPoint);
        }

        return outPoint.x;
    }

    /**
     * Uses the same branch as getScreenRealWidth and returns the y extent.
     */
    public static int getScreenRealHeight(Context context) {
        Display displays = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可能有虚拟按键的情况
            displays.getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            displays.getSize(outPoint);
        }

        return outPoint.y;
    }

    /**
     * 全屏模式
     */
    public static void fullScreen(Activity activity, boolean enable) {
        // setSystemUiVisibility replaces all current flags with the single chosen one, so either
        // call also clears any hide-navigation or immersive flags set by hideSoftKeys.
        if (enable) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void hideSoftKeys(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            int visability = decorView.getSystemUiVisibility();
            int flags;
            int curApiVersion = android.os.Build.VERSION.SDK_INT;
            // 切换导航栏、状态栏和沉浸模式标志位
            if (curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // XOR flips each flag against the current visibility, so a flag that is already
                // set is cleared rather than kept, and the method toggles instead of only hiding.
                flags = visability ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            } else {
                flags = visability;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    public static void showSoftKeys(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag, including those
            // set by fullScreen.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static int getNavigationBarHeight(Application application) {
        Resources resources = application.getResources();
        // The framework's config_showNavigationBar boolean is the starting point; a missing
        // resource (id 0) counts as no bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = id > 0 && resources.getBoolean(id);
        try {
            // SystemProperties.get is reached by reflection; a qemu.hw.mainkeys value of "1" or
            // "0" overrides the resource, while any other value or a reflection failure keeps it.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // qemu.hw.mainkeys 为 "1" 表示无导航栏，"0" 表示有导航栏
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 rather than a height when no bar is detected.
        if (!hasNavigationBar) {
            return 0;
        }
        resources = application.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getDimensionPixelSize throws Resources.NotFoundException when navigation_bar_height is
        // absent, since resourceId is then 0.
        return resources.getDimensionPixelSize(resourceId);
    }

    public static int getNavigationHei(Activity activity) {

        int navigationBarHeight = 0;
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // getRealMetrics is called reflectively to fill dm with the full display height.
            method.invoke(defaultDisplay, dm);
            navigationBarHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Real height minus the height available to the app: 2340 real and 2210 usable give 130.
        // If reflection fails, navigationBarHeight stays 0 and the result is the negative usable
        // height.
        int heightDifference = navigationBarHeight - defaultDisplay.getHeight();

        return heightDifference;
    }

    public static long toDay(long dateMillis) {
        TimeZone timeZone = TimeZone.getDefault();
        // Shifts UTC millis by the zone offset in effect at that instant, then integer-divides to
        // a local day number: at UTC+8, 57,600,000 ms plus 28,800,000 gives 86,400,000, which is
        // day 1.
        return (dateMillis + timeZone.getOffset(dateMillis)) / MILLIS_IN_DAY;
    }

    public static boolean isSameDayOfMillis(final long millis1, final long millis2) {

        final long interval = millis1 - millis2;

        // The range test rejects instants a full day or more apart before the two toDay calls;
        // closer pairs must also share a local day number, so 23:59 and 00:01 of the next day
        // differ.
        return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY && toDay(millis1) == toDay(millis2);
    }

    public static String getLenovoMetaData(String key, Context context) {
        // Returns null when the app has no meta-data bundle, the key is absent or its value isn't
        // a String; NameNotFoundException is logged and other exceptions are swallowed.
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                                             .getApplicationInfo(context.getPackageName(),
                                                                 PackageManager.GET_META_DATA);
            Bundle info = appInfo.metaData;
            if (info != null) {
                if (info.getString(key) != null) {
                    value = info.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {

        }
        return value;
    }

    public static boolean isStatusBarVisible(Activity activity) {
        WindowManager.LayoutParams param = activity.getWindow().getAttributes();
        // Only the window's FLAG_FULLSCREEN attribute is checked; system UI flags set through
        // fullScreen or hideSoftKeys don't change the answer.
        if ((param.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            return true;
        } else {
            return false;
        }
    }
}
