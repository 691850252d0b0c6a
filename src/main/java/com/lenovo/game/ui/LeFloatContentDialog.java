/*
 * Shows the floating ball's secondary page as a translucent dialog sized from the screen. The
 * dialog holds a web view loading the float server page, a loading spinner, an error container and
 * a drag-bar image that dismisses it. The constructor inflates the layout and sizes and places the
 * window by orientation, then runs initView and initSlide, both of which need contentView set
 * first. Page script reaches Java through a bridge registered as callJava, whose callbacks land in
 * actionListener and either write cookies or refresh the reminder state. Load progress and errors
 * flow into showLoadError, which swaps the web view for a retryable error view, and showPopup
 * displays the dialog.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.FloatDataListener;
import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;

import app.floatball.FloatWebBridge;
import app.floatball.FloatRemindHelper;
import app.floatball.FloatBallManager;

/**
 * 悬浮球二级页面
 * 展示弹窗
 */
public class LeFloatContentDialog extends Dialog {

    /**
     * Log tag used by the web client callbacks below.
     */
    public static final String TAG = "FloatBiz";
    /**
     * 横屏缩放比例
     */
    public static final float LANDSCAPE_SCALE = 1.644f;
    /**
     * 竖屏缩放比例
     */
    public static final float PORTRAIT_SCALE = 0.66f;
    /**
     * 拉伸条 长宽比例
     */
    public static final float SLIDE_SCALE = 0.216f;
    /**
     * 拉伸条 长宽比例
     */
    public static final float SLIDE_FLOAT = 0.278f;
    /**
     * Host activity, used for resource lookups and starting intents; its finishing state also
     * decides whether showPopup may show the dialog.
     */
    public Activity mContext;
    /**
     * 横版或者竖版
     */
    public boolean isLandscape;
    /**
     * 窗口真实宽高
     */
    public int trueWidth, trueHeight;
    public LinearLayout ll_content_parent;
    public WebView wv_drag_float;
    public ProgressBar lenovo_game_tv_load_loading;
    public ImageView iv_drag_float;
    public FrameLayout lenovo_game_fl_load_error;
    public FloatWebBridge javaInterface;
    public LeWebErrorView leWebErrorView;
    public View contentView;
    /**
     * Set by every error callback and reset in onPageStarted. onPageFinished passes it to
     * showLoadError, so an error reported mid-load keeps the error view up after the spinner
     * hides.
     */
    public boolean isError;
    /**
     * Caller's listener for reminder updates and the dismiss notification. Reminder results call
     * it directly, so it must be non-null whenever page script reports a reminder.
     */
    public FloatViewActionListener mOutFloatListener;
    /**
     * Receives calls from page script through FloatWebBridge, which initView registers on the web
     * view under the name callJava.
     */
    public FloatViewActionListener actionListener = new FloatViewActionListener() {

        // Stores the reported id first, then asks the helper to check reminders with it; the
        // result comes back later through the listener below.
        @Override
        public void onUpdateRemind(String maxId) {
            //根据maxId判断并存储最新消息
            FloatRemindHelper.INIT.saveRemindMaxId(mContext, maxId);
            //执行更新
            FloatRemindHelper.INIT.checkRemind(mContext, maxId, new FloatDataListener<String>() {
                @Override
                public void onRemindBack(boolean hasReminds, String data) {
                    // The flag is stored statically on FloatBallManager so it outlives this
                    // dialog, then forwarded to the caller's listener.
                    FloatBallManager.hasReminds = hasReminds;
                    mOutFloatListener.notifyUpdateRemind(hasReminds);
                }
            });
        }

        // Outbound links from the page open in a separate screen through FloatBallManager rather
        // than inside this dialog.
        @Override
        public void onOpenOutLinkUrl(String outLinkUrl) {
            //开启二级界面
            FloatBallManager.INIT.startShowActivity(outLinkUrl);
        }

        // The page supplies the id; it is stored as a cookie on the float server URL so later page
        // loads can read it.
        @Override
        public void onSetCooKieMaxId(String lastId) {
            setCooKieMaxId(lastId);
        }

        // Same path as above but under the cookie name maxExpierId; the value is written exactly
        // as the page sent it.
        @Override
        public void onSetCooKieExpierId(String expireIds) {
            setCooKieExpierId(expireIds);

        }
    };

    /**
     * 窗口
     *
     * @param context
     */
    public LeFloatContentDialog(Activity context, FloatViewActionListener outFloatListener) {
        // The translucent, title-less style is a resource looked up by name at runtime through
        // ResourceProxy.
        super(context, ResourceProxy.getStyle(context, "com_lenovo_lsf_Translucent_NoTitle_Dialog"));

        mOutFloatListener = outFloatListener;
        mContext = context;
        // Orientation is read once here, and window size, gravity, animation and drag-bar size are
        // all fixed from it, so rotating while the dialog is open does not resize it.
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        //获取布局id
        contentView = LayoutInflater.from(mContext).inflate(ResourceProxy.getLayout(context, "com_lenovo_game_float_content"), null);

        //显示布局
        setContentView(contentView);

        //设置横竖版窗口宽高
        if (isLandscape) {
            // Landscape uses the full screen height and derives the width from it. Example: a 1080
            // px high screen gives 1080 × 1.644 = 1775.5, truncated to 1775.
            trueHeight = (int) SDKUtility.getScreenHeight(mContext);
            trueWidth = (int) (trueHeight * LANDSCAPE_SCALE);
        } else {
            // Portrait uses the full screen width and derives the height from it. Example: 1080 px
            // wide gives 1080 / 0.66 = 1636.4, truncated to 1636.
            trueWidth = (int) SDKUtility.getScreenWidth(mContext);
            trueHeight = (int) (trueWidth / PORTRAIT_SCALE);
        }

        // Window attributes are set before any show, so the first display already has its final
        // size, gravity and animation.
        Window window = this.getWindow();
        //设置透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置横竖版
        window.setGravity(isLandscape ? Gravity.START : Gravity.BOTTOM);
        //设置其他属性
        setCanceledOnTouchOutside(true);
        // The back key and touches outside both dismiss, which runs the dismiss listener below.
        setCancelable(true);

        //设置动画
        window.setWindowAnimations(ResourceProxy.getStyle(context, isLandscape ? "com_lenovo_game_inter_land_anim" : "com_lenovo_game_inter_port_anim"));

        // 拆开黑暗层遮罩
        window.setDimAmount(0);
        //设置窗口宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        // The explicit pixel size overrides the layout's own size. In landscape the panel is
        // START-aligned and may be narrower than the screen, leaving the game visible beside it.
        lp.width = trueWidth;
        lp.height = trueHeight;
        window.setAttributes(lp);
        // initView must run before initSlide, because initSlide reads iv_drag_float, which
        // initView looks up.
        initView();
        initSlide();
        // Every dismissal, by drag bar, back key or outside touch, records an analytics event and
        // notifies the caller's listener when one was given.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnalyticsDataHelper.event_FloatBall("Suspended_ball_021");
                if (outFloatListener != null) {
                    outFloatListener.onPopupDismiss();
                }
            }
        });

        // This analytics event fires at construction, not when showPopup actually displays the
        // dialog.
        AnalyticsDataHelper.event_FloatBall("Suspended_ball_018");
    }

    /**
     * Looks up a view by resource name inside the inflated layout. The cast is unchecked, so a
     * wrong target type fails only at the assignment, and an unknown name yields null.
     */
    private <T extends View> T findView(String idStr) {
        return (T) contentView.findViewById(ResourceProxy.getId(mContext, idStr));
    }

    /**
     * 拉伸条
     */
    private void initSlide() {
        // Sizing is skipped when the drag bar is missing or has no layout params yet.
        if ((iv_drag_float != null) && (iv_drag_float.getLayoutParams() != null)) {
            LinearLayout.LayoutParams layoutParams = null;
            try {
                // The cast assumes the drag bar's parent is a LinearLayout. Any other params type
                // throws, the catch swallows it, and the bar keeps its layout size.
                layoutParams = (LinearLayout.LayoutParams) iv_drag_float.getLayoutParams();
                //设置图片拉伸条尺寸 长*宽
                if (isLandscape) {
                    // Landscape example with trueHeight 1080: height 1080 × 0.216 = 233.28 → 233,
                    // width 233 × 0.278 = 64.8 → 64.
                    int toHeight = (int) (trueHeight * SLIDE_SCALE);
                    int toWidth = (int) (toHeight * SLIDE_FLOAT);
                    layoutParams.height = toHeight;
                    layoutParams.width = toWidth;
                } else {
                    // Portrait example with trueWidth 1080: width 1080 × 0.216 = 233.28 → 233,
                    // height 233 × 0.216 = 50.3 → 50.
                    int toWidth = (int) (trueWidth * SLIDE_SCALE);
                    int toHeight = (int) (toWidth * SLIDE_SCALE);
                    layoutParams.width = toWidth;
                    layoutParams.height = toHeight;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 初始化各控件
     */
    private void initView() {
        // The layout must contain the web view and drag-bar ids, because both are dereferenced
        // below without a null check.
        ll_content_parent = findView("lenovo_game_ll_content_parent");
        wv_drag_float = findView("lenovo_game_wv_drag_float");
        lenovo_game_tv_load_loading = findView("lenovo_game_tv_load_loading");
        iv_drag_float = findView("lenovo_game_iv_drag_float");
        lenovo_game_fl_load_error = findView("lenovo_game_fl_load_error");

        //网页与浮窗兼容
        WebSettings webSettings = wv_drag_float.getSettings();
        // Mixed-content and file-URL access settings exist only from API 21, so they are applied
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        //不允许读取本地文件
        webSettings.setAllowFileAccess(false);
        //支持JavaScript事件
        webSettings.setJavaScriptEnabled(true);
        //设置webview方法回调
        javaInterface = new FloatWebBridge(mContext, true, false, actionListener);
        //注册回掉
        wv_drag_float.addJavascriptInterface(javaInterface, "callJava");
        //加载网页
        wv_drag_float.loadUrl(FloatBallManager.getServerUrl());
        //设置监听
        wv_drag_float.setWebViewClient(new WebViewClient() {
            // Reset on each page start and set when a subframe request for an .ico path is seen;
            // the requests themselves are left unchanged.
            public boolean isIntercept;

            // Each new navigation clears the error flag and any visible error view, then shows the
            // spinner until onPageFinished.
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                isIntercept = false;
                isError = false;
                if ((leWebErrorView != null) && (leWebErrorView.hasParent())) {
                    leWebErrorView.remove();
                }
                lenovo_game_tv_load_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The final error state is applied only here, after the spinner hides. A clean
                // load calls showLoadError(false), which restores the web view.
                lenovo_game_tv_load_loading.setVisibility(View.GONE);
                showLoadError(isError);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This overload always returns null, so every request loads normally; it only
                // notes .ico subresource requests.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!request.isForMainFrame()) {
                        String path = request.getUrl().getPath();
                        if (path.endsWith(".ico")) {
                            isIntercept = true;
                        }
                    }
                }

                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both URL-loading overloads route to overrideUrlLoading, so older and newer
                // WebView versions filter links the same way. Returning true stops the web view
                // from loading the URL itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri url = request.getUrl();
                    return overrideUrlLoading(url.toString());
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Matches ".ico" anywhere in the lowercased URL, so a query string containing it
                // also counts.
                if (url.toLowerCase().contains(".ico")) {
                    try {
                        isIntercept = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;// return null 就走正常请求流程
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(url);
            }


            //以下方法兼容6.0以上
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page with the error view; a failing image
                // or script is only logged.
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
                    // Any main-frame HTTP error status except 500 shows the error view, and a 500
                    // response leaves the page visible. Subresource HTTP errors are only logged.
                    if (statusCode != 500 && request.isForMainFrame()) {
                        showLoadError(true);
                    }
                    LogUtil.i(TAG, "onReceivedHttpError  errorResponse getStatusCode:" + statusCode + " result = " + request.getUrl());
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the request, so the page does not load over a
                // bad certificate, and the error view is shown instead.
                super.onReceivedSslError(view, handler, error);
                LogUtil.i(TAG, "onReceivedSslError  SslError:" + error);
                showLoadError(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.i(TAG, "onReceivedError  errorCode:" + errorCode + "  description:" + description);
                // This older callback has no request to inspect, so any reported error shows the
                // error view.
                showLoadError(true);
            }
        });

        //添加隐藏点击
        iv_drag_float.setOnClickListener(new View.OnClickListener() {
            // Tapping the drag bar closes the dialog, which fires the dismiss listener.
            @Override
            public void onClick(View v) {
                //隐藏
                dismiss();

            }
        });

    }

    /**
     * 使用外部（第三方）应用打开一个链接
     *
     * @param url
     */
    private void intentOutSide(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it. Starting from the host
        // activity needs no new-task flag. If no app can handle the URL, the exception is caught
        // and the link is dropped.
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
        // Returns true when the link was sent outside, telling the web view not to load it. The
        // four fixed app schemes go out directly. Any other non-empty URL whose host fails
        // LeGameAcShowActivity.isOwnHost also goes to an external app, so only own-host pages stay
        // here with callJava access. An empty URL returns false and loads normally.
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
        } else if (!TextUtils.isEmpty(url) && !LeGameAcShowActivity.isOwnHost(mContext, url)) { //其它网站不给 callJava，交给浏览器
            intentOutSide(url);
            isFilter = true;
        }
        return isFilter;
    }


    /**
     * Writes the cookie against the float server URL. Before API 21,
     * CookieSyncManager.createInstance has to run before getInstance can be used.
     */
    private void setCooKieExpierId(String expireIds) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(FloatBallManager.getServerUrl(), "maxExpierId=" + expireIds);
        // sync flushes the cookie store so the next page load sees the new value.
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Same steps as setCooKieExpierId, but under the cookie name maxId.
     */
    private void setCooKieMaxId(String MaxId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(FloatBallManager.getServerUrl(), "maxId=" + MaxId);
        CookieSyncManager.getInstance().sync();

    }

    /**
     * 状态显示
     *
     * @param isShow
     */
    private void showLoadError(boolean isShow) {
        // Stored even when the error container is missing, so the next onPageFinished still sees
        // it.
        isError = isShow;
        if (lenovo_game_fl_load_error != null) {
            if (isShow) {
                AnalyticsDataHelper.event_FloatBall("Suspended_ball_020");
                // The error view is created once and reused. Its retry reloads the current page,
                // which passes through onPageStarted and clears the error again.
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
                AnalyticsDataHelper.event_FloatBall("Suspended_ball_019");
                if (leWebErrorView != null) {
                    leWebErrorView.remove();
                }
            }
            // The web view and the error view are shown one at a time: the page is hidden on error
            // and visible otherwise.
            wv_drag_float.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * 展示弹窗
     */
    public void showPopup() {
        // Showing a dialog for a finishing activity fails with a bad window token, so nothing is
        // shown then.
        if ((mContext != null) && (!mContext.isFinishing())) {
            show();
        }
    }
}
