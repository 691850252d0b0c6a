package com.calvevia.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvevia.GameFunction;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constants.Constants;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.plugin.PluginProtocol;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Creates the channel plug-in named in the config and turns its results into the game's codes:
 * login 1/2 become 0/1 (after the framework's own sign-in), pay 1/2/3 become 3/4/5.
 */
public class ChannelSdkManager {

    private static final ChannelSdkManager instance = new ChannelSdkManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UserInfo userInfo = new UserInfo();
    private PluginProtocol plugin;

    public static ChannelSdkManager getInstance() {
        return instance;
    }

    /**
     * Loads the plug-in once and hands it the game's current activity on every call (a game
     * activity started again in the same process is a new one). Without a plug-in the channel
     * functions report failure.
     */
    public void init(Context context) {
        if (plugin == null) {
            try {
                plugin = (PluginProtocol) Class.forName(Configurationer.getInstance().getPlugin()).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            plugin.initApplication(context.getApplicationContext());
        }
        plugin.initActivity(context);
    }

    public PluginProtocol getPlugin() {
        return plugin;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void onChannelLogined(int code, String msg, HashMap<String, Object> ext) {
        if (code != 1) {
            ChannelListenerContainer.getInstance().onResult(1, msg, ext);
            return;
        }
        // The channel's login data is exchanged for the game's uid and token at the framework's
        // sign-in server.
        JSONObject params = new JSONObject();
        try {
            params.put("game_appid", Configurationer.getInstance().getGame_appid());
            params.put("channel_id", Configurationer.getInstance().getChannel_id());
            params.put("sdkchannel", Configurationer.getInstance().getSdkchannel());
            params.put("login_data", plugin.getLoginData());
            params.put("login_ext", new JSONObject(plugin.getLoginExt()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().postJson(Constants.LOGIN_URL, params, new Response() {
            @Override
            public void onSuccess(int code, String stringData, Object object) {
                try {
                    JSONObject data = new JSONObject(stringData);
                    userInfo.uid = data.getString("uid");
                    userInfo.token = data.getString("token");
                    // A channel account new to the framework is reported as registered; identity
                    // info, where the channel gives it, as real-name information.
                    if (data.optInt("register") == 1) {
                        GameFunction.getInstance().channelRegister(new JSONObject().put("uid", userInfo.uid));
                    }
                    if (plugin.getIdentityInfo() != null) {
                        GameFunction.getInstance().channelRealInformation(new JSONObject(plugin.getIdentityInfo()).put("uid", userInfo.uid));
                    }
                    post(0, "login success");
                } catch (Exception e) {
                    post(1, "login failed: " + stringData);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                post(1, "login failed: " + code + " " + error);
            }
        });
    }

    public void onChannelPay(int code, String msg, HashMap<String, Object> ext) {
        ChannelListenerContainer.getInstance().onResult(code + 2, msg, ext);
    }

    private void post(final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ChannelListenerContainer.getInstance().onResult(code, msg, null);
            }
        });
    }

    /**
     * The signed-in player: the game's uid and token from the framework's sign-in.
     */
    public static class UserInfo {
        private String uid = "";
        private String token = "";

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }
}
