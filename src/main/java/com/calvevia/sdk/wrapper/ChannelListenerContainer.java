package com.calvevia.sdk.wrapper;

import com.calvevia.sdk.ChannelSdkListener;

import java.util.HashMap;

/**
 * Holds the game's listener and hands it every result of the framework and the plug-in.
 */
public class ChannelListenerContainer {

    private static final ChannelListenerContainer instance = new ChannelListenerContainer();
    private ChannelSdkListener listener;

    public static ChannelListenerContainer getInstance() {
        return instance;
    }

    public void setListener(ChannelSdkListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg, HashMap<String, Object> ext) {
        if (listener != null) {
            listener.onResult(code, msg, ext);
        }
    }
}
