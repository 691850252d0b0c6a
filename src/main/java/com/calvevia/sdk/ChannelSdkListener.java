package com.calvevia.sdk;

import java.util.HashMap;

/**
 * Results of the channel SDK: 0 login ok, 1 login failed, 2 login cancelled, 3 pay ok, 4 pay failed,
 * 5 pay cancelled, 7 logout, 10 account switched, 997 account deleted, 998 deletion refused.
 */
public interface ChannelSdkListener {
    void onResult(int code, String msg, HashMap<String, Object> ext);
}
