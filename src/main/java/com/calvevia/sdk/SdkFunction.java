/*
 * Static entry points the game calls for login, logout, payment, role reports, exit, account data,
 * the chat page and account deletion. Channel actions go to the plug-in that ChannelSdkManager
 * holds, and server calls go through RequestManager.postJson. Outcomes that are not return values
 * reach the game as codes through ChannelListenerContainer.onResult. Configurationer.init,
 * Constants.setServer and ChannelSdkManager.init are expected to have run first; before that,
 * config values and the uid are empty strings and the plug-in is null.
 */
package com.calvevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constants.Constants;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.plugin.PluginProtocol;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;
import com.web.WebShowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's calls into the channel framework. Channel work goes to the plug-in; results come back
 * through the listener given to ChannelSdkContext.init.
 */
public class SdkFunction {

    /**
     * The plug-in is looked up on each call, so one loaded after this class is first used is still
     * found; it is null until ChannelSdkManager.init creates one.
     */
    private static PluginProtocol plugin() {
        return ChannelSdkManager.getInstance().getPlugin();
    }

    public static void login(Context context) {
        if (plugin() == null) {
            // ChannelSdkManager also gives code 1 for a failed login, so the game handles a
            // missing plug-in like a refused sign-in.
            ChannelListenerContainer.getInstance().onResult(1, "no channel plugin", null);
            return;
        }
        plugin().login(context);
    }

    public static void logout() {
        if (plugin() != null) {
            plugin().logout();
        }
    }

    /**
     * The plug-in sells the game's product under its id as "waresid".
     */
    public static void pay(Map<String, Object> params) {
        try {
            JSONObject order = new JSONObject(params);
            // With org.json, putting a null value removes the key, so an order without product_id
            // carries no waresid.
            order.put("waresid", params.get("product_id"));
            plugin().pay(order);
        } catch (Exception e) {
            // Code 4 is what ChannelSdkManager.onChannelPay gives for a channel pay code of 2 (2 +
            // 2). A JSON error or a missing plug-in therefore reads to the game as a failed
            // payment.
            ChannelListenerContainer.getInstance().onResult(4, "pay failed: " + e, null);
        }
    }

    /**
     * Role reports go to the framework's report server under the role's type (create, start,
     * upgrade, guide), and to the plug-in.
     */
    public static void uploadRole(Map<String, Object> roleInfo) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", roleInfo.get("type"));
            params.put("game_appid", Configurationer.getInstance().getGame_appid());
            params.put("channel_id", Configurationer.getInstance().getChannel_id());
            // The uid is the framework uid from sign-in, or an empty string if no login has
            // succeeded yet.
            params.put("uid", ChannelSdkManager.getInstance().getUserInfo().getUid());
            params.put("data", new JSONObject(roleInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply arrives on the request thread and is only logged, so the game gets no result
        // code for a role report.
        RequestManager.getInstance().postJson(Constants.REPORT_URL, params, new Response() {
            @Override
            public void onSuccess(int code, String stringData, Object object) {
                Logger.dev().i("role report sent");
            }

            @Override
            public void onFailure(int code, String error) {
                Logger.dev().e("role report failed: " + code + " " + error);
            }
        });
        // The plug-in gets the game's original map, not the wrapped report, and it is called as
        // soon as the request starts, without waiting for the reply.
        if (plugin() != null) {
            plugin().uploadRole(roleInfo);
        }
    }

    /**
     * The channel has its own exit dialog whenever a plug-in is running.
     */
    public static boolean isChannelExit() {
        return plugin() != null;
    }

    public static void exit(ExitListener exitListener) {
        // Expects a plug-in to exist, that is, isChannelExit() returned true; the listener is
        // handed to the plug-in unchanged.
        plugin().onExit(exitListener);
    }

    /**
     * Both values are empty strings until the framework sign-in in
     * ChannelSdkManager.onChannelLogined has succeeded.
     */
    public static Map getLoginData() {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", ChannelSdkManager.getInstance().getUserInfo().getUid());
        data.put("token", ChannelSdkManager.getInstance().getUserInfo().getToken());
        return data;
    }

    public static String getChannelName() {
        return Configurationer.getInstance().getSdkchannel();
    }

    public static void startChatWeb(Activity activity, String jsonStr, String uid, String roleName) {
        // Uri.Builder percent-encodes each query value, so jsonStr and the role name may hold any
        // characters; the address starts from Constants.CHAT_URL.
        WebShowManager.getInstance().openUrl(activity, Uri.parse(Constants.CHAT_URL).buildUpon()
                .appendQueryParameter("game_appid", Configurationer.getInstance().getGame_appid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("role_name", roleName)
                .appendQueryParameter("data", jsonStr)
                .build().toString());
    }

    /**
     * Asks the framework's account server to delete the signed-in account; it answers code 997
     * (deleted) or 998 (refused, the account is younger than 15 days).
     */
    public static void openCancellation(Activity activity, JSONObject data) {
        JSONObject params = new JSONObject();
        try {
            params.put("game_appid", Configurationer.getInstance().getGame_appid());
            params.put("uid", ChannelSdkManager.getInstance().getUserInfo().getUid());
            params.put("token", ChannelSdkManager.getInstance().getUserInfo().getToken());
            params.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler is created here on the main looper so the result below reaches the game's
        // listener on the main thread, not on the request thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        RequestManager.getInstance().postJson(Constants.CANCELLATION_URL, params, new Response() {
            @Override
            public void onSuccess(int code, final String stringData, Object object) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject answer;
                        try {
                            answer = new JSONObject(stringData);
                        } catch (Exception e) {
                            return;
                        }
                        // The server's own code and msg are passed straight through, so 997 and
                        // 998 reach the game unchanged.
                        ChannelListenerContainer.getInstance().onResult(answer.optInt("code"), answer.optString("msg"), null);
                    }
                });
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }
}
