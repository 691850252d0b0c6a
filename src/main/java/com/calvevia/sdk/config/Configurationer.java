/*
 * Holds the channel config as one JSON object and answers its fields as strings, with the
 * channel_conf block wrapped in ChannelConf. init replaces the whole instance in one step, so
 * getInstance and getChannelConf switch together from the empty start-up config to the file's
 * contents.
 */
package com.calvevia.sdk.config;

import android.app.Activity;

import demo.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's channel config, read from assets/channel_config.json: the framework's ids, the
 * plug-in class, and the channel's own block (channel_conf). Empty until init, so early callers
 * such as the crash handler get empty values, not a crash.
 */
public class Configurationer {

    private static final String CONFIG_FILE = "channel_config";
    private static Configurationer instance = new Configurationer(new JSONObject());

    private final JSONObject config;
    private final ChannelConf channelConf;

    /**
     * A config without a channel_conf object still gets a ChannelConf, so getChannelConf never
     * returns null.
     */
    private Configurationer(JSONObject config) {
        this.config = config;
        JSONObject conf = config.optJSONObject("channel_conf");
        this.channelConf = new ChannelConf(conf == null ? new JSONObject() : conf);
    }

    /**
     * If the file text is not a JSON object, this throws JSONException and the empty config stays
     * in place.
     */
    public static void init(Activity activity) throws JSONException {
        instance = new Configurationer(new JSONObject(FileUtil.readJsonFile(activity, CONFIG_FILE)));
    }

    public static Configurationer getInstance() {
        return instance;
    }

    public static ChannelConf getChannelConf() {
        return instance.channelConf;
    }

    /**
     * optString returns an empty string for a missing key, so none of these getters return null.
     */
    public String getGame_appid() {
        return config.optString("game_appid");
    }

    public String getSdkchannel() {
        return config.optString("sdkchannel");
    }

    public String getChannel_id() {
        return config.optString("channel_id");
    }

    public String getPackage_id() {
        return config.optString("package_id");
    }

    public String getPlugin() {
        return config.optString("plugin");
    }

    public static class ChannelConf {
        private final JSONObject conf;

        ChannelConf(JSONObject conf) {
            this.conf = conf;
        }

        public String getAppid() {
            return conf.optString("appid");
        }

        /**
         * Unlike getAppid, this throws JSONException for a missing key. It returns the raw value,
         * which may be a number, an object or an array.
         */
        public Object getValue(String key) throws JSONException {
            return conf.get(key);
        }
    }
}
