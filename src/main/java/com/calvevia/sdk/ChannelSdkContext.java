package com.calvevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constants.Constants;
import com.calvevia.sdk.crash.CrashHandler;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.info.ClientInfoProvider;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;

/**
 * Starts the channel framework: config, server address, the game's listener, then the plug-in.
 * The game calls it again before every login; the plug-in is started only once.
 */
public class ChannelSdkContext {

    public static void init(Context context, ChannelSdkListener listener) {
        try {
            Configurationer.init((Activity) context);
            Constants.setServer(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(Constants.SERVER_META_DATA));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClientInfoProvider.init(context);
        // Installed once: a second install would take itself as the previous handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.install(context);
        }
        ChannelListenerContainer.getInstance().setListener(listener);
        ChannelSdkManager.getInstance().init(context);
    }
}
