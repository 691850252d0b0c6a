/*
 * Builds a report from the type, the config's game and channel ids and the given data, and posts
 * it to Constants.REPORT_URL on a request thread. The outcome is only logged.
 */
package com.calvevia.sdk.channel.report;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constants.Constants;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;

import org.json.JSONObject;

/**
 * Sends the game's channel reports (type 0 registration, 1 real-name information) to the
 * framework's report server.
 */
public class ChannelReporter {

    /**
     * The instance is created eagerly, so getInstance never returns null; it keeps no state
     * between reports.
     */
    private static final ChannelReporter instance = new ChannelReporter();

    public static ChannelReporter getInstance() {
        return instance;
    }

    public void report(JSONObject data, final int type) {
        JSONObject params = new JSONObject();
        try {
            // Unlike SdkFunction.uploadRole, no uid is added here; any uid must already be inside
            // data.
            params.put("type", type);
            params.put("game_appid", Configurationer.getInstance().getGame_appid());
            params.put("channel_id", Configurationer.getInstance().getChannel_id());
            params.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // type is final so the callbacks can log it. A failed report is logged once and not
        // retried.
        RequestManager.getInstance().postJson(Constants.REPORT_URL, params, new Response() {
            @Override
            public void onSuccess(int code, String stringData, Object object) {
                Logger.dev().i("report " + type + " sent");
            }

            @Override
            public void onFailure(int code, String error) {
                Logger.dev().e("report " + type + " failed: " + code + " " + error);
            }
        });
    }
}
