/*
 * Opens web pages in the app's own WebviewActivity. openStoreActivities adds the game and role
 * details to a URL as query parameters and passes it to openUrl, which starts that screen with the
 * URL under the extra "url". The one shared instance keeps no state.
 */
package com.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the framework's web pages (forum, customer service) in the game's web page screen.
 */
public class WebShowManager {

    private static final WebShowManager instance = new WebShowManager();

    public static WebShowManager getInstance() {
        return instance;
    }

    public void openStoreActivities(Activity activity, String url, String gameAppid, String appName, String channel,
                                    String roleId, String roleName, String serverName) {
        // Uri.Builder encodes each value and keeps any query the URL already has, so "…/page?a=1"
        // becomes "…/page?a=1&game_appid=…&app_name=…" in the order shown.
        openUrl(activity, Uri.parse(url).buildUpon()
                .appendQueryParameter("game_appid", gameAppid)
                .appendQueryParameter("app_name", appName)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("role_id", roleId)
                .appendQueryParameter("role_name", roleName)
                .appendQueryParameter("server_name", serverName)
                .build().toString());
    }

    public void openUrl(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClassName(activity, "demo.WebviewActivity");
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
