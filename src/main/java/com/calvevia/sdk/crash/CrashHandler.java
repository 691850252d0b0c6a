/*
 * Replaces the process-wide default uncaught-exception handler with one that reports the crash and
 * then hands it on to the handler installed before it. The report holds the stack trace and its
 * cause chain with user, game, channel, package and device model fields, and is POSTed to
 * Constants.CRASH_REPORT_URL. install must run first, because it sets context and defaultHandler.
 * The static flags reporting and defaultHandlerOnly are shared by every crash.
 */
package com.calvevia.sdk.crash;

import android.content.Context;

import com.calvevia.sdk.constants.Constants;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.info.ClientInfoProvider;

import app.device.DeviceInfo2;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捕获未处理的异常，上报到服务器后再交给系统默认的处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context context;
    Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Fetched once and shared by install and every crash. If fetching fails at install it stays
     * null, so the crash path tries again.
     */
    private static String clientInfo;
    private String appErrorMessage = "应用开小差了，稍后重启！";
    static boolean defaultHandlerOnly; //是否只拦截系统的handler（在上报完成之后会设置为true，防止递归上报）
    public static boolean reporting;

    /**
     * 安装异常捕获器
     *
     * @param context 上下文
     */
    public static void install(Context context) {
        // An exception from ClientInfoProvider is swallowed so that it does not stop the handler
        // from being installed.
        try{
            if(null == clientInfo) {
                clientInfo = ClientInfoProvider.getClientInfo();
            }
        } catch(Exception e){

        }
        if (instance == null) {
            instance = new CrashHandler();
        }
        instance.context = context;
        // The handler that was the default before install receives crashes after reporting; a
        // second install keeps it rather than forwarding to this handler itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != instance) instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    @Override
    public final void uncaughtException(Thread thread, final Throwable ex) {
        boolean handleException = false;//标识是否已经处理了异常
        if (ex != null) {
            if (null == clientInfo) {
                clientInfo = ClientInfoProvider.getClientInfo();
            }
            String stackTrace = null;
            ex.printStackTrace();
            Logger.dev().i("ex:");
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            ex.printStackTrace(printer);
            // Each cause is printed after the top trace into the same writer, so the report
            // carries the whole chain as one string.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printer);
                cause = cause.getCause();
            }
            printer.close();
            stackTrace = writer.toString();
            reporting = true;
            // Once a report has succeeded, later crashes skip building and sending a payload and
            // go straight to the earlier handler.
            if (defaultHandlerOnly) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                final DeviceInfo2 deviceInfo = DeviceInfo2.instance(context);
                final JSONObject payload = new JSONObject();
                // The payload has the form {"__topic__", "__source__", "__logs__": [one entry]}. A
                // JSONException is printed and the request still goes out with whatever fields
                // were already set.
                try {
                    payload.put("__topic__", "topic");
                    payload.put("__source__", "__source__");
                    JSONArray msglogs = new JSONArray();
                    JSONObject msglog = new JSONObject();
                    msglog.put("user_id", ChannelSdkManager.getInstance().getUserInfo().getUid());
                    msglog.put("game_appid", Configurationer.getInstance().getGame_appid());
                    msglog.put("channel_id",Configurationer.getInstance().getChannel_id());
                    msglog.put("package_id",Configurationer.getInstance().getPackage_id());
                    msglog.put("ua",deviceInfo.getDeviceModel());
                    msglog.put("exceptionInfo",stackTrace);
                    msglogs.put(msglog);
                    payload.put("__logs__", msglogs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.dev().e("ex:" + stackTrace);
                RequestBase errorData = new RequestBase<>();
                errorData.setUrlString(Constants.CRASH_REPORT_URL);
                errorData.setClientInfo(clientInfo);
                errorData.setParams(payload.toString());
                errorData.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
                errorData.setTimeOut(3000);
                errorData.setMethod("POST");
                RequestManager.getInstance().excute(new HttpClient(), errorData, new Response() {
                    @Override
                    public void onSuccess(int code, String stringData, Object object) {
                        Logger.dev().i("bug report successufl");
                        // The flag is set before forwarding from the callback, so any crash
                        // reaching this handler afterwards bypasses reporting.
                        CrashHandler.defaultHandlerOnly = true;
                        defaultHandler.uncaughtException(thread, ex);
                        reporting = false;
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        reporting = false;
                    }
                });
                // The thread waits 2000 ms here and another 2000 ms below before forwarding, which
                // gives the report request time to finish while the process is still alive.
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
            }
            handleException = true;

        }
        // With a null exception nothing is reported, and the crash goes directly to the earlier
        // handler if there is one.
        if (!handleException && defaultHandler != null) {
            // 交给系统处理
            defaultHandler.uncaughtException(thread, ex);
            return;
        }

        // Reached whenever an exception was handled above. After a further 2000 ms wait the crash
        // is passed on to the earlier handler.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        defaultHandler.uncaughtException(thread, ex);
    }
}
