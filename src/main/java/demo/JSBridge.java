/*
 * Bridges a LayaAir game running in JavaScript and the Android host. The game calls these static
 * methods to drive the splash dialog, report readiness, copy text, save notice times, open pages
 * and hand work to MainActivity.chiTuSdkUtils. The host pushes battery, network, lifecycle, login,
 * logout, account and payment events back into the game, either by running window.* scripts
 * through ConchJNI.RunJS or through ExportJavaFunction.CallBackToJS. Work that touches views,
 * activities or the SDK is mostly posted to the main-thread handler. Two shared flags gate the
 * pushes: jsIsInIt, which JsInited sets and JsNotInited clears, and inLogOutCD.
 */
package demo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvevia.sdk.SdkFunction;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    /**
     * Bound to the main looper, so each Runnable posted here runs on the UI thread, where dialog,
     * clipboard and activity calls belong; posting also lets the JS caller return before the work
     * is done.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Both are read by many methods but never assigned in this class, so the host must set them
     * before the game calls in; posted runnables read them when they run, not when they are
     * posted.
     */
    public static Activity mMainActivity = null;
    public static Context mContext = null;
    /**
     * Set true only by a successful JsInited and false by JsNotInited; the lifecycle and SDK
     * callbacks below drop their event while it is false, so events that arrive before the game is
     * ready are lost, not queued.
     */
    public static boolean jsIsInIt = false;
    private static String logTag = "jiugong_log";
    /**
     * While true, each method here that pushes through ConchJNI.RunJS returns early without
     * running its script; this class only reads it.
     */
    public static boolean inLogOutCD = false;


    public static void hideSplash(){
        // The splash is dismissed 1700 ms after this call, not at once, and on the main thread.
        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();
            }
        },1700);
    }

    public static void setFontColor(final String value){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // value must be a string that Color.parseColor accepts, such as "#RRGGBB" or a
                // named color; anything else throws inside this runnable on the main thread.
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(value));
            }
        });
    }

    public static void setTips(final JSONArray tips){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The JSON array is copied into a plain String array for the dialog; if any
                    // element cannot be read as a string, the whole update is skipped rather than
                    // applied in part.
                    String[] arr = new String[tips.length()];

                    for(int i = 0;i<tips.length();i++)
                        arr[i] = tips.getString(i);
                    MainActivity.mSplashDialog.setTips(arr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void bgColor(final String color){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    public static void loading(final double value)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The cast truncates toward zero, so 45.9 shows as 45.
                MainActivity.mSplashDialog.setPercent((int) value);
            }
        });
    }
    public static void showTextInfo(final boolean value)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(value);
            }
        });
    }

    public static void JsInited(String data){
        try {
            // data must be a JSON object with a "value" key; if parsing or that lookup fails, the
            // flag keeps its old value, yet the device report below is still built and sent.
            JSONObject jsonObject = new JSONObject(data);
            Log.d(logTag, "JsInited: "+jsonObject.getString("value")+"-------js已经准备好");
            jsIsInIt = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                boolean isFullScreen = NotchUtil.isFullScreen(mMainActivity);
                int liuHaiHeight = 0;
                // The notch height is reported only in full-screen mode, where it is taken from
                // the status bar height; otherwise 0 is sent.
                if (isFullScreen){
                    liuHaiHeight = PhoneUtils.getStatusBarHeight(mMainActivity);
                }
                int sdkVer = Build.VERSION.SDK_INT;
                try {
                    obj.put("appVer",MainActivity.getVersionName(mMainActivity));
                    obj.put("androidSdkVer", sdkVer);//sdk
                    obj.put("liuHaiHeight", liuHaiHeight);//刘海高度

                    obj.put("deviceBrand", SystemUtil.getDeviceBrand());//手机品牌
                    obj.put("systemModel", SystemUtil.getSystemModel());//手机型号
                    obj.put("systemVersion", SystemUtil.getSystemVersion());//系统版本
                    obj.put("appMemory", SystemUtil.getAppMemory(mMainActivity));//应用内存

                    boolean agreementStatus = PhoneUtils.getAgreementStatus(mMainActivity);
                    boolean agreementReadStatus = PhoneUtils.getAgreementReadStatus(mMainActivity);
                    obj.put("agreementStatus", agreementStatus);//服务协议状态
                    obj.put("agreementReadStatus", agreementReadStatus);//服务协议是否阅读过

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(logTag, "JsInited: " + obj.toString());
                // The game gets one JSON object as the reply to its JsInited call, for example
                // appVer, androidSdkVer 33, liuHaiHeight 0 and the two agreement flags; a
                // JSONException partway through keeps the keys put so far and still sends the
                // object.
                ExportJavaFunction.CallBackToJS(JSBridge.class, "JsInited", obj.toString());
                // Current battery and network state are pushed right after the reply, so the game
                // need not wait for the next change; these pushes are skipped while inLogOutCD is
                // true, but they do not check jsIsInIt.
                upDataBattery(PhoneUtils.batteryValue,PhoneUtils.batteryMax);
                upDataNetWork(PhoneUtils.netWorkType);
            }
        });

    }

    //js发送不能初始化的消息
    public static void JsNotInited(String data){
        try {
            // Same input rule as JsInited: if data is not JSON with a "value" key, the flag stays
            // as it was.
            JSONObject jsonObject = new JSONObject(data);
            Log.d("JSBridge", "java: "+jsonObject.getString("value")+"-------js特殊原因取消准备好");
            jsIsInIt = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showWebView(final String url){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle=new Bundle();
                // The URL travels to WebviewActivity as the "url" extra of the intent.
                bundle.putSerializable("url",url);

                Intent intent=new Intent(mMainActivity, WebviewActivity.class);
                intent.putExtras(bundle);
                mMainActivity.startActivity(intent);
            }
        });

    }

    //--------------------------------------------------------sdk调用
    //打开与指定qq号的聊天
    public static String openQQByNum(String qq) {
        String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
        // Unlike most methods here, this opens the chat URI with ACTION_VIEW on the caller's
        // thread instead of posting to the handler; the method name is returned as the result.
        mMainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return "openQQByNum";
    }
    //打开客服
    public static void OpenCustomerService(String json) {
        // This and the next three SDK calls run directly on the calling thread, unlike the yytx
        // methods below, which post to the main thread.
        MainActivity.chiTuSdkUtils.OpenCustomerService(json);
    }
    //取消隐私协议
    public static void cancelPrivacy() {
        MainActivity.chiTuSdkUtils.cancelPrivacy();
    }
    //账号注销
    public static void openCancellation(String json) {
        MainActivity.chiTuSdkUtils.openCancellation(json);
    }
    //退出游戏
    public static void exitGame() {
        MainActivity.chiTuSdkUtils.exitGame();
    }
    //复制文本到剪贴板
    public static void copyTxt(final String value) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("copy_txt:" ,  value);
                // The clipboard is reached through mContext rather than the activity, so mContext
                // must be set; once the clip is set, the text is echoed back to the game as
                // confirmation.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", value);
                clipboard.setPrimaryClip(clip);
                ExportJavaFunction.CallBackToJS(JSBridge.class, "copyTxt", value);
            }
        });
    }
    //剩余电量
    public static void upDataBattery(int batteryValue,int batteryMax) {
        if (inLogOutCD) {
            return;
        }
        // Builds a script call such as window.game_upDataBattery({"value":80,"max":100});
        // serializing through JSONObject keeps the argument a valid JS object literal.
        StringBuilder builder = new StringBuilder("window.game_upDataBattery(");
        JSONObject obj = new JSONObject();
        try {
            obj.put("value", batteryValue);
            obj.put("max", batteryMax);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("suyliang", "java: " + batteryValue + "----" + batteryMax);
        ConchJNI.RunJS(builder.append(obj).append(')').toString());
    }
    //网络获取
    public static void upDataNetWork(int NetworkType) {
        if (inLogOutCD) {
            return;
        }
        // Same pattern as the battery push: the network type code goes out as {"value":n}.
        StringBuilder builder = new StringBuilder("window.game_upDataNetWork(");
        JSONObject obj = new JSONObject();
        try {
            obj.put("value", NetworkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("suyliang", "java: " + NetworkType );
        ConchJNI.RunJS(builder.append(obj).append(')').toString());
    }
    //发送序列号给游戏
    public static void sendSerialNumber(String value) {
        if (inLogOutCD) {
            return;
        }
        StringBuilder builder = new StringBuilder("window.game_getSerialNumber(");
        JSONObject obj = new JSONObject();
        try {
            // JSONObject quotes and escapes the string, so the serial reaches
            // window.game_getSerialNumber as a string value inside the object.
            obj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("suyliang", "java: " + value );
        ConchJNI.RunJS(builder.append(obj).append(')').toString());
    }
    //保存公告时间:最后一个"_"之后为值,之前各段拼接为键
    public static void upDateNoticeLastTime(final String value) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mMainActivity.getSharedPreferences("gameNoticeTime", Context.MODE_PRIVATE).edit();
                // Example: "notice_3_42" splits into notice, 3 and 42, so the key is "notice3",
                // because the underscores before the last part are dropped, and the stored value
                // is "42"; input with no "_", or like "a_" whose trailing empty part String.split
                // discards, saves nothing.
                String [] list = value.split("_");
                if (list.length > 1) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0;i<list.length - 1;i++) {
                        sb.append(list[i]);
                    }
                    editor.putString(sb.toString(),list[list.length - 1]);
                    // commit writes synchronously, before the runnable ends.
                    editor.commit();
                }
            }
        });
    }
    //修改用户协议阅读状态
    public static void UpdateAgreementReadStatus(final String value) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The raw string is passed on unchanged as the new read status.
                PhoneUtils.setAgreementReadStatus(mMainActivity,value);
            }
        });
    }
    //------------------------------------------------------sdk回调给游戏
    //切后台
    public static void AppOnPause() {
        // Both guards must pass, the game must have reported readiness and inLogOutCD must be
        // false, or the pause event is dropped.
        if (!jsIsInIt){
            return;
        }
        if (inLogOutCD) {
            return;
        }
        ConchJNI.RunJS("window.LifeCycleOnPause()");
    }
    //切回前台
    public static void AppOnResume() {
        if (!jsIsInIt){
            return;
        }
        if (inLogOutCD) {
            return;
        }
        ConchJNI.RunJS("window.LifeCycleOnResume()");
    }
    //注册请求回调
    public static void UpDataRegisterSuccess(String userID) {
        if (inLogOutCD) {
            return;
        }
        if (!jsIsInIt){
            return;
        }
        // The game receives {"UserID":...} through window.yytxRegisterBack.
        StringBuilder builder = new StringBuilder("window.yytxRegisterBack(");
        JSONObject obj = new JSONObject();
        try {
            obj.put("UserID",userID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("suyliang", "java: " + userID);
        ConchJNI.RunJS(builder.append(obj).append(')').toString());
    }
    //登录请求回调
    public static void UpDataLoginSuccess(int loginCode,String userID,String token,String lastNoticeTime,String jsonStr ) {
        if (inLogOutCD) {
            return;
        }
        if (!jsIsInIt){
            return;
        }
        // Example script:
        // window.yytxLoginBack({"loginCode":0,"UserID":"u1","Token":"t","LastNoticeTime":"42",...});
        // jsonStr is put as a string, so it stays quoted text inside the object rather than nested
        // JSON.
        StringBuilder builder = new StringBuilder("window.yytxLoginBack(");
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginCode",loginCode);
            obj.put("UserID",userID);
            obj.put("Token",token);
            obj.put("LastNoticeTime",lastNoticeTime);
            // distinctId carries the channel name reported by SdkFunction.getChannelName, not a
            // user id.
            obj.put("distinctId", SdkFunction.getChannelName());
            obj.put("jsonStr", jsonStr);
            int appType = 1;
            boolean emulator = PhoneUtils.isEmulator(mMainActivity);
            Log.d("isEmulator", "PhoneUtils.isEmulator(mMainActivity): " + emulator);
            if (emulator)
                appType = 3;
            obj.put("appType", appType); // 模拟器为3,否则为1

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("suyliang", "java: " + loginCode);
        ConchJNI.RunJS(builder.append(obj).append(')').toString());
    }
    //登出请求回调
    public static void UpDataLogoutSuccess(int logoutCode) {
        if (inLogOutCD) {
            return;
        }
        if (!jsIsInIt){
            return;
        }
        Log.d("hgl", "window.yytxLogoutBack()");
        // The logout result reaches the game as {"code":n}.
        StringBuilder builder = new StringBuilder("window.yytxLogoutBack(");
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",logoutCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConchJNI.RunJS(builder.append(obj).append(')').toString());
    }

    //切换账号成功回调
    public static void SwitchAccountSuccess(int code) {
        if (inLogOutCD) {
            return;
        }
        if (!jsIsInIt){
            return;
        }
        StringBuilder builder = new StringBuilder("window.yytxSwitchAccountBack(");
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConchJNI.RunJS(builder.append(obj).append(')').toString());
    }
    //充值成功回调
    public static void PaySuccessed(Object money) {
        if (inLogOutCD) {
            return;
        }
        if (!jsIsInIt){
            return;
        }
        StringBuilder builder = new StringBuilder("window.SdkPaySuccessed(");
        JSONObject obj = new JSONObject();
        try {
            // money is put as given, so 6 becomes {"money":6} and "6.00" becomes {"money":"6.00"};
            // a non-finite Double makes put throw, and the script then runs with an empty object.
            obj.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConchJNI.RunJS(builder.append(obj).append(')').toString());
    }
    //------------------------------------------------------游戏调用sdk
    //充值---------------------------------------
    public static void yytxSendPay(final String json) {
        // Payment, role, logout, login and forum requests are posted, so the SDK is called on the
        // main thread and the JS caller returns at once.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.chiTuSdkUtils.SendPay(json);
            }
        });
    }
    //更新角色信息---------------------------------------
    public static String yytxUpDateRole(final String json) {
        Log.d("JSBridge", "java: " + json);
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.chiTuSdkUtils.UpdateRole(json);
            }
        });
        // The name comes back before UpdateRole has run, so it confirms only that the request was
        // queued.
        return "yytxUpDateRole";
    }
    public static void yytxPassKeyGameCard() {
    }
    //用户登出---------------------------------------
    public static void yytxLogout() {
        Log.d("yytxLogout", "yytxLogout: " );
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.chiTuSdkUtils.SdkLogout();
            }
        });
    }

    public static void yytxSwitchAccount() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    //登录
    public static void yytxLogin() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Login is started through the SDK's init call; there is no separate login call
                // here.
                MainActivity.chiTuSdkUtils.init();
            }
        });
    }

    //论坛
    public static void openForum(final String json) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The forum JSON is handed to the SDK unchanged.
                MainActivity.chiTuSdkUtils.openForum(json);
            }
        });
    }
}
