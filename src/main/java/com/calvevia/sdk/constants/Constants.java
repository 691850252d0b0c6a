package com.calvevia.sdk.constants;

/**
 * Addresses of the framework's servers. They hang off one base address, the manifest meta-data
 * "lenovo.sdk.server", set by ChannelSdkContext.init.
 */
public class Constants {

    public static final String SERVER_META_DATA = "lenovo.sdk.server";

    public static String FORUM_URL = "";
    public static String CRASH_REPORT_URL = "";
    public static String REPORT_URL = "";
    public static String LOGIN_URL = "";
    public static String CHAT_URL = "";
    public static String CANCELLATION_URL = "";

    public static void setServer(String server) {
        FORUM_URL = server + "/framework/forum";
        CRASH_REPORT_URL = server + "/framework/crash";
        REPORT_URL = server + "/framework/report";
        LOGIN_URL = server + "/framework/login";
        CHAT_URL = server + "/framework/chat";
        CANCELLATION_URL = server + "/framework/cancellation";
    }
}
