/*
 * Gives the game one shared entry point. Channel reports go to ChannelReporter with a type code: 0
 * for registration and 1 for real information. The forum page opens through WebShowManager, and
 * the three event-sending methods take their arguments and do nothing.
 */
package com.calvevia;

import android.app.Activity;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constants.Constants;
import com.calvevia.sdk.channel.report.ChannelReporter;
import com.web.WebShowManager;

import org.json.JSONObject;

public class GameFunction {

    private static GameFunction instance;

    /**
     * The first check skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static GameFunction getInstance(){
        if(null == instance){
            synchronized (GameFunction.class){
                if (null == instance){
                    instance = new GameFunction();
                }
            }
        }
        return instance;
    }

    public void channelRegister(JSONObject data){
        ChannelReporter.getInstance().report(data,0);
    }

    public void channelRealInformation(JSONObject data){
        ChannelReporter.getInstance().report(data,1);
    }

    public void openForum(Activity activity,String appName,String roleId,String roleName,String serverName){
        // The forum always opens at Constants.FORUM_URL with the configured game app id and SDK
        // channel; the game's app name, role and server go along as given.
        WebShowManager.getInstance().openStoreActivities(activity, Constants.FORUM_URL, Configurationer.getInstance().getGame_appid(), appName, Configurationer.getInstance().getSdkchannel(),roleId,roleName,serverName);
    }

    public void sendKuaiEvent(String event_type){
    }

    public void sendGDTEvent(String event_type, JSONObject data){
    }

    public void sendOCPCEvent(String uuid,JSONObject info1) {
    }
}
