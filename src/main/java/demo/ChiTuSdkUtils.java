/*
 * Bridges the game's MainActivity to a channel SDK: it registers one result listener, starts
 * login, and forwards pay, role, customer-service, forum, cancellation and exit requests that
 * arrive as JSON strings. init() must run first, because it builds the listener and hands it to
 * ChannelSdkContext.init before the first login request. SDK results come back through that
 * listener's onResult codes, which pass login, payment and logout outcomes on through JSBridge
 * static calls and use the static userId and payMoney fields. Most request methods parse their
 * JSON inside a catch-all, so a missing key means the request is dropped.
 */
package demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.calvevia.GameFunction;
import com.calvevia.sdk.ChannelSdkContext;
import com.calvevia.sdk.ChannelSdkListener;
import com.calvevia.sdk.SdkFunction;
import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.xieyi.FirstActivityBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChiTuSdkUtils {

    public static boolean SdkInited = false;
    private Context contxt;
    private Bundle bundle;
    private MainActivity activity;
    public static int appid = 0;
    public static String appkey = "YOUR_APP_KEY";
    /**
     * Shared tag for every log line written by this class.
     */
    private static String logTag = "jiugong_log";
    private ChannelSdkListener channelSdkListener;
    /**
     * Set from the uid of the latest successful login; being static, it outlives any one instance.
     */
    private static String userId = "";
    // The price of the order last sent to the SDK, reported to the game when it is paid.
    private static int payMoney;

    public Context getContxt() {
        return contxt;
    }

    /**
     * The cast means only a MainActivity may be passed; any other Context throws
     * ClassCastException here, which aborts the constructor.
     */
    public void setContxt(Context contxt) {
        this.contxt = (MainActivity) contxt;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = (MainActivity) activity;
    }

    public void setBundle(Bundle savedInstanceState) {
        bundle = savedInstanceState;
    }

    /**
     * Only stores the context, activity and saved state; nothing is sent to the SDK until init()
     * is called.
     */
    public ChiTuSdkUtils(Context contxt, MainActivity activity, Bundle savedInstanceState) {
        if (this.contxt == null) {
            setContxt(contxt);
            setActivity(activity);
            setBundle(savedInstanceState);
        }
    }

    private void initListener() {
        // Result codes handled are 0 to 5 for login and payment, 7 and 10 for logout or account
        // switch, and 997 and 998 for account cancellation; any other code is ignored.
        channelSdkListener = new ChannelSdkListener() {
            @Override
            public void onResult(int result, String msg, HashMap<String, Object> ext) {
                switch (result) {
                    case 0:
                        //登陆成功
                        Log.e(logTag, "登陆成功");
                        try {
                            Map map = SdkFunction.getLoginData();
                            Log.e(logTag, "map：" + map.keySet());
                            // uid and token are cast to String, so a non-String value throws, is
                            // caught below, and the game is never told of the login.
                            String uid = (String) SdkFunction.getLoginData().get("uid");
                            String token = (String) SdkFunction.getLoginData().get("token");
                            userId = uid;
                            // Looks up the last notice time stored for this uid so it can be sent
                            // along with the login result.
                            String noticetime = PhoneUtils.getNoticeLastUpdateTime(contxt, uid);
                            times = 0;
                            JSBridge.UpDataLoginSuccess(0, uid, token, noticetime, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        //登录失败
                        Log.e(logTag, "登录失败：" + msg);
                        break;

                    case 2:
                        //登录取消，重新拉起登录
                        Log.e(logTag, "登录取消");
                        // Requests login again at once, so a cancelled login dialog reopens until
                        // the user logs in or login fails.
                        SdkLogin();
                        break;

                    case 3:
                        //支付成功
                        Log.e(logTag, "支付成功");
                        // Reports the price stored by the most recent SendPay call, not a value
                        // taken from this SDK result.
                        JSBridge.PaySuccessed(payMoney);
                        break;

                    case 4:
                        //支付失败
                        Log.e(logTag, "支付失败：" + msg);
                        break;

                    case 5:
                        //支付取消
                        Log.e(logTag, "支付取消");
                        break;

                    case 7:
                        //登出成功，继续执行账号切换成功的处理
                        Log.e(logTag, "登出成功：" + msg);
                        // inLogOutCD works as a 200 ms debounce: the first logout event sets it
                        // and posts one delayed report, and events arriving before that post runs
                        // see it true and post nothing.
                        if (!JSBridge.inLogOutCD) {
                            try {
                                JSBridge.inLogOutCD = true;
                                // A no-argument Handler posts to the calling thread's Looper; on a
                                // thread without one the constructor throws and the catch below
                                // logs it.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        JSBridge.inLogOutCD = false;
                                        JSBridge.UpDataLogoutSuccess(0);
                                    }
                                }, 200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    // Case 7 has no break, so it falls into this case; the flag it has just set
                    // makes this check fail, so one logout yields one report.
                    case 10:
                        //账号切换成功
                        Log.e(logTag, "账号切换成功：" + msg);
                        if (!JSBridge.inLogOutCD) {
                            try {
                                JSBridge.inLogOutCD = true;
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        JSBridge.inLogOutCD = false;
                                        JSBridge.UpDataLogoutSuccess(0);
                                    }
                                }, 200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 997:
                        //账号已注销，退出游戏
                        Log.e(logTag, "账号已注销：" + msg);
                        try {
                            // Set without checking, so logout or switch events arriving before the
                            // exit runs post no report.
                            JSBridge.inLogOutCD = true;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    JSBridge.inLogOutCD = false;
                                    // exitGame only finishes the activity; it does not end the
                                    // process as onKeyDown does.
                                    exitGame();
                                }
                            }, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 998:
                        //未满15天登录，本次注销取消！
                        Log.e(logTag, "未满15天登录，本次注销取消！" + msg);
                        break;

                }
            }
        };
    }

    /**
     * When the channel supplies its own exit dialog, exiting waits for the user: confirm finishes
     * the activity and ends the process, while cancel leaves the game running. Otherwise the game
     * ends at once.
     */
    public void onKeyDown() {
        Log.e(logTag, "onKeyDown --------------------------------------------");
        if (SdkFunction.isChannelExit()) {
            SdkFunction.exit(new ExitListener() {
                @Override
                public void onConfirm() {
                    activity.finish();
                    // System.exit(0) ends the whole process, not just this activity.
                    System.exit(0);
                }

                @Override
                public void onCancel() {

                }
            });


        } else {
            ChiTuSdkUtils.this.activity.finish();
            System.exit(0);
        }
    }

    /**
     * Order matters: initListener must run before ChannelSdkContext.init, since that call receives
     * channelSdkListener, which stays null until initListener assigns it.
     */
    public void init() {
        Log.e(logTag, "SdkInit --------------------------------------------");
        initListener();
        ChannelSdkContext.init(this.contxt, channelSdkListener);
        //初始化完成后直接调用登录
        SdkLogin();
    }

    public void SdkLogin() {
        Log.e(logTag, "SdkLogin --------------------------------------------");
        SdkFunction.login(this.contxt);
    }

    public void SdkLogout() {
        SdkFunction.logout();
    }

    /**
     * Reads the order with getString and getInt, which throw on a missing key or wrong type; the
     * catch then prints the trace and SdkFunction.pay is never called.
     */
    public void SendPay(final String payJson) {
        try {
            JSONObject object = new JSONObject(payJson);
            Log.d(logTag, "java: " + payJson);
            String product_id = object.getString("product_id");
            int product_price = object.getInt("product_price");
            // Stored before the remaining keys are read, so if a later key is missing payMoney
            // still changes although no order is sent.
            payMoney = product_price;
            String product_desc = object.getString("productDesc");
            String product_name = object.getString("product_name");
            String cp_order_id = object.getString("cp_order_id");
            String role_id = object.getString("role_id");
            String role_name = object.getString("role_name");
            String server_id = object.getString("server_id");
            String server_name = object.getString("server_name");
            String guild_name = object.getString("guild_name");
            int role_level = object.getInt("role_level");
            int remain_coin_num = object.getInt("remainCoinNum");//元宝数
            long create_time = object.getLong("pay_time");
            String vip_level = object.getString("role_vip");
            int ratio = object.getInt("ratio");
            int balance = object.getInt("balance");

            // Fields the game does not supply for a payment are sent as 0, and type "pay" marks
            // this map as a payment rather than a role update.
            Map<String, Object> map = new HashMap<>();
            map.put("server_id", server_id);
            map.put("server_name", server_name);
            map.put("role_id", role_id);
            map.put("role_name", role_name);
            map.put("level", role_level);
            map.put("balanceid", 0);//账户id
            map.put("balancename", 0);
            map.put("balancenum", balance);
            map.put("vip", vip_level);
            map.put("power", 0);
            map.put("gender", 0);
            map.put("professionid", 0);
            map.put("profession", 0);
            map.put("turn_level", 0);
            map.put("type", "pay");
            map.put("partyid", 0);//Guild_id
            map.put("partyname", guild_name);//Guild_name
            map.put("order", cp_order_id);
            map.put("amount", product_price);

            map.put("product_id", product_id);
            map.put("product_name", product_name);
            map.put("extend", "test_extemd");
            // The outcome arrives later in onResult as code 3, 4 or 5.
            SdkFunction.pay(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a map with the same SDK keys as SendPay, filled with real role data, and chooses its
     * type from update_type.
     */
    public void UpdateRole(String data) {//更新角色信息
        try {
            JSONObject object = new JSONObject(data);
            Log.e(logTag, "java: " + data);
            int update_type = object.getInt("update_type");//类型 1.创角  2.登陆 3.等级
            String role_id = object.getString("role_id");//角色id
            String role_name = object.getString("role_name");//角色名
            int role_level = object.getInt("role_level");//角色等级
            String server_id = object.getString("server_id");//服务器id
            String server_name = object.getString("server_name");//服务器名称
            int balance = object.getInt("balance");//玩家余额
            int vip_level = object.getInt("vip_level");//vip等级
            int role_ctime = object.getInt("role_ctime");//角色创建时间秒
            int level_ctime = object.getInt("level_ctime");//角色升级时间秒
            String role_job = object.getString("role_job");//职业
            int power = object.getInt("power");//战力值
            String roleGender = object.getString("roleGender");//性别
            int totalCharge = object.getInt("totalCharge");//总充值
            String guild_name = object.getString("guild_name");//帮会名称
            int guild_id = object.getInt("guild_id");//帮会id
            int guild_titleId = object.getInt("guild_titleId");//帮会头衔id
            String guild_titleName = object.getString("guild_titleName");//帮会头衔名称
            Map<String, Object> params = new HashMap<>();


            params.put("server_id", server_id);
            params.put("server_name", server_name);
            params.put("role_id", role_id);
            params.put("role_name", role_name);
            params.put("level", role_level);
            params.put("balanceid", 0);//账户id
            params.put("balancename", 0);//账户名称
            params.put("balancenum", balance);//玩家当前余额
            params.put("vip", vip_level);//当前vip 等级
            params.put("power", power);//战斗力
            params.put("gender", roleGender);//性别

            params.put("professionid", 0);//职业id
            params.put("profession", role_job);//职业名称
            params.put("turn_level", 0);//转生等级
            params.put("partyid", guild_id);
            params.put("partyname", guild_name);
            // Example: update_type 2 gives "start"; a value outside 1 to 3 leaves no type key
            // unless the level rule below adds one.
            if (update_type == 1) {
                params.put("type", "create");
            } else if (update_type == 2) {
                params.put("type", "start");
            } else if (update_type == 3) {
                params.put("type", "upgrade");
            }
            // A role at exactly level 50 is sent as "guide" whatever update_type was, so
            // update_type 3 at level 50 gives "guide", not "upgrade".
            if (role_level == 50) {
                params.put("type", "guide");
            }
            // Any parse failure is swallowed without logging, so a bad role update is dropped
            // silently.
            SdkFunction.uploadRole(params);
        } catch (Exception e) {
        }

    }

    /**
     * Needs role_name, jsonStr and uid keys; the jsonStr value goes to the SDK as a string and is
     * not parsed here.
     */
    public void OpenCustomerService(String data) {
        try {
            JSONObject object = new JSONObject(data);
            Log.e(logTag, "OpenCustomerService: " + data);
            String role_name = object.getString("role_name");
            String jsonStr = object.getString("jsonStr");
            String user_id = object.getString("uid");
            SdkFunction.startChatWeb(activity, jsonStr, user_id, role_name);
        } catch (Exception e) {

        }
    }

    public void cancelPrivacy() {
        try {
            FirstActivityBase.cancelPrivacy(activity);
        } catch (Exception e) {

        }
    }

    public void openCancellation(String data) {
        JSONObject object;
        try {
            object = new JSONObject(data);
            Log.e(logTag, "openCancellation: " + data);
            // Passes the whole parsed object to the SDK unchanged; malformed JSON means nothing is
            // opened and nothing is logged.
            SdkFunction.openCancellation(activity, object);
        } catch (Exception e) {

        }
    }

    /**
     * Reset to 0 on each successful login.
     */
    int times = 0;

    public void exitGame() {
        activity.finish();
    }

    /**
     * Requires app_name, role_id, role_name and server_name; the forum is opened through
     * GameFunction's shared instance rather than SdkFunction.
     */
    public void openForum(String data) {
        try {
            JSONObject object = new JSONObject(data);
            Log.e(logTag, "openForum: " + data);
            String app_name = object.getString("app_name");
            String role_id = object.getString("role_id");
            String role_name = object.getString("role_name");
            String server_name = object.getString("server_name");
            GameFunction.getInstance().openForum(activity, app_name, role_id, role_name, server_name);
        } catch (Exception e) {
        }
    }

}
