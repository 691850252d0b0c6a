/*
 * Shows an outbound link full-screen in its own activity, launched through startActivity with the
 * URL as the out_url extra. onCreate finishes at once on an empty URL. For a host that isOwnHost
 * rejects, it passes the link to an external app and finishes, so only own-host pages reach
 * initView. initView wires back and close buttons, a callJava bridge with empty callbacks, and a
 * web view client that swaps favicon requests for an empty asset, sends foreign links outside and
 * routes errors into showLoadError. isOwnHost is also what the float dialog uses to decide which
 * links stay in the app.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;

import app.floatball.FloatBallManager;
import app.floatball.FloatWebBridge;
import sdk.game.core.helper.ServerConfig;

import java.io.BufferedInputStream;

/**
 * 外链二级界面 设置成单独显示
 */
public class LeGameAcShowActivity extends Activity {
    public static final String TAG = "FloatBiz";
    /**
     * Intent extra key for the URL; startActivity writes it and onCreate reads it.
     */
    public static final String OUT_URL = "out_url";

    /**
     * Set to this activity in onCreate, so the instanceof check in changeSoftInputMode passes once
     * onCreate has run.
     */
    public Context mContext;
    public String mOutUrl;
    public ImageView iv_back, iv_close;
    public FrameLayout lenovo_game_fl_load_error;
    public WebView wv_drag_float;
    public ProgressBar lenovo_game_tv_load_loading;
    public FloatWebBridge javaInterface;
    public LeWebErrorView leWebErrorView;
    /**
     * Set by the error callbacks and reset on page start; onPageFinished applies it through
     * showLoadError.
     */
    public boolean isError;
    /**
     * Both callbacks are empty, so reminder and outbound-link calls from a page shown here have no
     * effect.
     */
    public FloatViewActionListener actionListener = new FloatViewActionListener() {

        @Override
        public void onUpdateRemind(String maxId) {
        }

        @Override
        public void onOpenOutLinkUrl(String outLinkUrl) {

        }
    };

    /**
     * 跳转入口
     *
     * @param activity
     * @param outUrl   二级界面地址
     */
    public static void startActivity(Activity activity, String outUrl) {
        // Starts from the calling activity's task, so no new-task flag is added.
        Intent intent = new Intent(activity, LeGameAcShowActivity.class);
        intent.putExtra(OUT_URL, outUrl);
        activity.startActivity(intent);
    }

    /**
     * Focuses the web view so its inputs can receive the keyboard, then picks the soft-input mode.
     * initView always passes true, so the window pans rather than resizes when the keyboard opens.
     */
    private void changeSoftInputMode(boolean currentIsLandScape) {
        if ((mContext == null) || !(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        if (wv_drag_float != null) {
            //设置获取焦点
            wv_drag_float.requestFocus(View.FOCUS_DOWN);
            wv_drag_float.requestFocusFromTouch();
            wv_drag_float.setEnabled(true);
        }
        if (currentIsLandScape) {
            //防止虚拟软键盘被弹出菜单遮挡
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }

    }

    /**
     * Unchecked cast of a view found by resource name; an unknown name yields null.
     */
    private <T extends View> T findView(String idStr) {
        return (T) findViewById(ResourceProxy.getId(mContext, idStr));
    }

    /**
     * 初始化各控件
     */
    private void initView() {
        // Back steps through the web view's history and closes the activity only when there is
        // nothing left to go back to.
        iv_back = findView("com_lenovo_game_outlink_iv_back");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((wv_drag_float != null) && wv_drag_float.canGoBack()) {
                    wv_drag_float.goBack();
                } else {
                    finish();
                }
            }
        });

        iv_close = findView("com_lenovo_game_outlink_iv_close");
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        wv_drag_float = findView("com_lenovo_game_outlink_wv");
        lenovo_game_tv_load_loading = findView("com_lenovo_game_outlink_loading");
        lenovo_game_fl_load_error = findView("lenovo_game_fl_load_error");

        // Runs after the web view lookup, since it focuses wv_drag_float.
        changeSoftInputMode(true);
        //网页与浮窗兼容
        WebSettings webSettings = wv_drag_float.getSettings();
        //不允许读取本地文件
        webSettings.setAllowFileAccess(false);
        //支持JavaScript事件
        webSettings.setJavaScriptEnabled(true);
        //设置webview方法回调
        javaInterface = new FloatWebBridge(mContext, true, false, actionListener);
        //注册回掉
        wv_drag_float.addJavascriptInterface(javaInterface, "callJava");
        //加载网页
        wv_drag_float.loadUrl(mOutUrl);
        //设置监听
        wv_drag_float.setWebViewClient(new WebViewClient() {
            // Reset on page start and set whenever a favicon request is intercepted.
            public boolean isIntercept;

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Clears the previous error state and shows the spinner; the error decision waits
                // for onPageFinished.
                super.onPageStarted(webView, s, bitmap);
                isError = false;
                isIntercept = false;
                if ((leWebErrorView != null) && (leWebErrorView.hasParent())) {
                    leWebErrorView.remove();
                }
                lenovo_game_tv_load_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // A clean load calls showLoadError(false), which also restores the web view after
                // a successful retry.
                lenovo_game_tv_load_loading.setVisibility(View.GONE);
                showLoadError(isError);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Subframe requests whose path ends in /favicon.ico get the bundled
                // empty_favicon.ico asset, so the site's own icon is never fetched. If the asset
                // cannot be opened, the exception is logged and returning null lets the normal
                // request go ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!request.isForMainFrame()) {
                        String path = request.getUrl().getPath();
                        if (path.endsWith("/favicon.ico")) {
                            isIntercept = true;
                            try {
                                WebResourceResponse response = new WebResourceResponse(
                                        "image/png", null, new BufferedInputStream(
                                        view.getContext().getAssets()
                                                .open("empty_favicon.ico")));
                                return response;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads share overrideUrlLoading; true means the link left the app and
                // the web view does not load it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri url = request.getUrl();
                    return overrideUrlLoading(url.toString());
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(url);
            }


            //以下方法兼容6.0以上
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the error view; subresource failures are only
                // logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtil.i(TAG, "onReceivedError  error:" + error.getErrorCode() + "  " + error.getDescription().toString());
                    if (request.isForMainFrame()) {
                        showLoadError(true);
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int statusCode = errorResponse.getStatusCode();
                    // Main-frame HTTP errors other than 500 show the error view, while a 500 keeps
                    // the page.
                    if (statusCode != 500 && request.isForMainFrame()) {
                        showLoadError(true);
                    }
                    LogUtil.i(TAG, "onReceivedHttpError  errorResponse getStatusCode:" + statusCode + " result = " + request.getUrl());
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base handler cancels the load, so the error view replaces the page.
                super.onReceivedSslError(view, handler, error);
                LogUtil.i(TAG, "onReceivedSslError  SslError:" + error);
                showLoadError(true);
            }

            //旧版本的走此方法
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // No request is available to tell frames apart, so any error shows the error view.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.i(TAG, "onReceivedError  errorCode:" + errorCode + "  description:" + description);
                showLoadError(true);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Case-insensitive substring match, so any URL containing /favicon.ico, even in a
                // query string, gets the empty icon.
                if (url.toLowerCase().contains("/favicon.ico")) {
                    try {
                        isIntercept = true;
                        WebResourceResponse response = new WebResourceResponse(
                                "image/png", null, new BufferedInputStream(
                                view.getContext().getAssets()
                                        .open("empty_favicon.ico")));
                        return response;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                return null;
            }


        });
    }


    /**
     * Opens the URL with any app registered for ACTION_VIEW; when none exists, the exception is
     * caught and nothing opens.
     */
    private void intentOutSide(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听链接地址 方法
     *
     * @param url
     */
    private boolean overrideUrlLoading(String url) {
        // The four fixed app schemes are checked first, then any URL on a foreign host. Each match
        // is sent outside and returns true. Own-host links and empty URLs return false and load
        // here.
        LogUtil.i(TAG, "shouldOverrideUrlLoading  url:" + url);
        boolean isFilter = false;
        if (!TextUtils.isEmpty(url) && url.startsWith("mqqwpa://")) { //QQ
            intentOutSide(url);
            isFilter = true;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("weixin://")) {
            intentOutSide(url);
            isFilter = true;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("alipays://")) {
            intentOutSide(url);
            isFilter = true;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("mqqapi://")) {
            intentOutSide(url);
            isFilter = true;
        } else if (!TextUtils.isEmpty(url) && !isOwnHost(mContext, url)) { //其它网站不给 callJava，交给浏览器
            intentOutSide(url);
            isFilter = true;
        }
        return isFilter;
    }

    /**
     * 是否是 SDK 服务端（meta-data lenovo.sdk.server）或悬浮球页面所在主机上的网页，只有这些网页可以调用 callJava
     */
    public static boolean isOwnHost(Context context, String url) {
        // Compares the host case-insensitively against the hosts of the SDK server base URL and
        // the float ball server URL. A URL with no host part gives null and returns false.
        String host = Uri.parse(url).getHost();
        return (host != null) && (host.equalsIgnoreCase(Uri.parse(ServerConfig.getServerBaseUrl(context)).getHost())
                || host.equalsIgnoreCase(Uri.parse(FloatBallManager.getServerUrl()).getHost()));
    }

    /**
     * 状态显示
     *
     * @param isShow
     */
    private void showLoadError(boolean isShow) {
        // Recorded even if the error container is absent, so onPageFinished still reapplies it.
        isError = isShow;
        if (lenovo_game_fl_load_error != null) {
            if (isShow) {
                // Created once on first error. Its retry reloads the page, which goes back through
                // onPageStarted.
                if (leWebErrorView == null) {
                    leWebErrorView = new LeWebErrorView(mContext, lenovo_game_fl_load_error, new FloatViewActionListener() {
                        @Override
                        public void onErrorRetry() {
                            if (wv_drag_float != null) {
                                wv_drag_float.reload();
                            }
                        }
                    });
                }
                leWebErrorView.addToParent();
            } else {
                if (leWebErrorView != null) {
                    leWebErrorView.remove();
                }
            }
            // Page and error view are shown one at a time.
            wv_drag_float.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout and resource lookups, which all take mContext.
        mContext = this;
        //设置内容布局
        setContentView(ResourceProxy.getLayout(LeGameAcShowActivity.this, "com_lenovo_game_out_link_show"));
        if (getIntent() != null) {
            mOutUrl = getIntent().getStringExtra(OUT_URL);
        }
        // A missing extra leaves mOutUrl null, and without a URL there is nothing to show, so the
        // activity closes before any view setup.
        if (TextUtils.isEmpty(mOutUrl)) {
            finish();
            return;
        }
        // A foreign host never gets the callJava bridge: the link goes to an external app and this
        // activity closes.
        if (!isOwnHost(this, mOutUrl)) {
            intentOutSide(mOutUrl);
            finish();
            return;
        }

        initView();

    }

}
