/*
 * Shows a web advertisement in a centered, translucent dialog. The constructor inflates the layout
 * by resource name and finds the parent frame, close button and opt-out checkbox, then builds a
 * height-clamped web view and loads the ad's URL. The page reaches native code through a script
 * bridge whose callback reports one click event per ad, and a view event is reported when the load
 * is requested. A custom client clears and sets an error flag for each page, serves a bundled
 * empty icon for favicon requests, and hands four fixed app schemes to outside apps. When the
 * dialog is dismissed, the checkbox state is written back as the ad-show setting.
 */
package com.lenovo.game.ui.webad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.bean.LeWebAdResult;
import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;

import app.floatball.FloatWebBridge;
import app.floatball.WebAdManager;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class WebAdDialog extends Dialog {
    public Context mContext;
    /**
     * Ad entry. Its weburl is the page to load, its appAdwordId tags each reported event, and its
     * isClicked flag limits click reports to one.
     */
    public LeWebAdResult.BodyBean mBodyBean;

    public LeGameWebView gameWebView;
    public String mUrl;
    public static final String TAG = "WebAd";

    public FrameLayout lenovo_game_fl_webad_parent;
    public ImageView lenovo_game_iv_webad_close;
    public CheckBox lenovo_game_ck_no_notify;
    /**
     * Sizes in dp, turned into pixels by dip2px: the web view is 312 wide and its height is
     * clamped between 252 and 288.
     */
    public static final int WEBVIEW_WIDTH = 312;
    public static final int MIN_HEIGHT = 252;
    public static final int MAX_HEIGHT = 288;

    /**
     * Set by any of the error callbacks below and cleared when a new page starts. Here it is read
     * only by the page-finished log line.
     */
    public boolean isError;//页面加载是否报错

    public WebAdDialog(Context context, LeWebAdResult.BodyBean bean) {
        // The dialog style and layout are looked up by name through ResourceProxy instead of
        // compiled resource ids.
        super(context, ResourceProxy.getStyle(context, "com_lenovo_lsf_Translucent_NoTitle_Dialog"));
        mContext = context;
        mBodyBean = bean;
        mUrl = bean.weburl;
        // setContentView must run before findView, which searches this content. addWebView in turn
        // needs the parent frame found here.
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_game_webad_dialog"));
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        lenovo_game_fl_webad_parent = findView("lenovo_game_fl_webad_parent");
        lenovo_game_iv_webad_close=findView("lenovo_game_iv_webad_close");
        lenovo_game_ck_no_notify=findView("lenovo_game_ck_no_notify");
        lenovo_game_iv_webad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebAdDialog.this.dismiss();
            }
        });
        // The back key still closes the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        addWebView();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A checked box means stop showing ads, so the stored flag is the inverse: an
                // unchecked box on dismiss keeps ads enabled.
                if(lenovo_game_ck_no_notify!=null) {
                    WebAdManager.INIT.setAdShowEnabled(mContext,!lenovo_game_ck_no_notify.isChecked());
                }
            }
        });
    }

    /**
     * Passed into the script bridge. Event type "1" is sent at most once per bean because
     * isClicked is set after the first report, and a bean already marked clicked reports nothing.
     */
    public FloatViewActionListener actionListener = new FloatViewActionListener() {

        @Override
        public void onTrackEventAd() {
            if (mBodyBean!=null&&!mBodyBean.isClicked) {
                AdvertiseServerApi.sendAdvertiseInfo_event(mContext, "1", mBodyBean.appAdwordId);
                mBodyBean.isClicked = true;
            }
        };
    };

    private void addWebView() {

        // Built in code rather than in the layout, so the height range can be set before it is
        // first measured.
        gameWebView = new LeGameWebView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SDKUtility.dip2px(
                mContext, WEBVIEW_WIDTH),FrameLayout.LayoutParams.MATCH_PARENT);
        gameWebView.setHeightRange(SDKUtility.dip2px(
                mContext, MIN_HEIGHT),SDKUtility.dip2px(
                mContext, MAX_HEIGHT));
        // The left margin is the full value, top and bottom are half of it, and the right is a
        // third, using integer division. If the value were 9 px, the margins would be 9, 4, 3 and
        // 4.
        int webMargin = SDKUtility.dip2px(mContext, 3);
        params.gravity = Gravity.CENTER;
        params.setMargins(webMargin,webMargin/2,webMargin/3,webMargin/2);
        // Index 0 puts the web view first in the frame, so any children already in the frame draw
        // above it.
        lenovo_game_fl_webad_parent.addView(gameWebView, 0, params);
        WebSettings settings = gameWebView.getSettings();
        // File access is off while JavaScript is on. The page needs script to use the bridge
        // registered next under the name callJava.
        settings.setAllowFileAccess(false);
        settings.setJavaScriptEnabled(true);
        gameWebView.addJavascriptInterface(new FloatWebBridge(mContext, true, true, actionListener), "callJava");
        gameWebView.loadUrl(mUrl);
        // Event type "0" is reported once per dialog, right after the load is requested, without
        // waiting for the page to finish.
        if(mBodyBean!=null) {
            AdvertiseServerApi.sendAdvertiseInfo_event(mContext, "0", mBodyBean.appAdwordId);
        }
        gameWebView.setWebViewClient(new WebViewClient() {

            // True once a favicon request on the current page has been answered locally. It is
            // reset on page start along with isError.
            private boolean isIntercept;
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "onPageFinished  url:" + url + " isError:" + isError);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isError = false;
                isIntercept = false;
                LogUtil.i(TAG, "onPageStarted  url:" + url);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This resource-request variant marks an error only on API 23 and up. The
                // four-argument variant further down sets the flag without a version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtil.i(TAG, "onReceivedError  error:" + error.getErrorCode() + "  " + error.getDescription().toString());
                    isError = true;
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int statusCode = errorResponse.getStatusCode();
                    // HTTP errors set isError unless the status is 500 or a favicon has already
                    // been served locally for this page. Otherwise, a 404 on a script, for
                    // example, counts as an error.
                    if (statusCode != 500&&!isIntercept) {
                        isError = true;
                    }
                    LogUtil.i(TAG, "onReceivedHttpError  errorResponse getStatusCode:" + statusCode + " result = " + request.getUrl());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
                LogUtil.i(TAG, "onReceivedError  errorCode:" + errorCode + "  description:" + description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the request, so the page does not load past a
                // certificate error.
                super.onReceivedSslError(view, handler, error);
                isError = true;
                LogUtil.i(TAG, "onReceivedError  error:" + error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads funnel into overrideUrlLoading, so the scheme rules live in one
                // place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    return overrideUrlLoading(url);
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "shouldOverrideUrlLoading  url:" + url);
                return overrideUrlLoading(url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Main-frame requests are never replaced. Only subresource requests whose path
                // ends in /favicon.ico get the bundled empty icon.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&!request.isForMainFrame()) {

                    String path = request.getUrl().getPath();
                    if(path.endsWith("/favicon.ico")) {
                        isIntercept = true;
                        // If the asset cannot be opened, the exception is printed and null is
                        // returned, which lets the WebView fetch the icon over the network as
                        // usual.
                        try {
                            //利用本地资源返回假数据
                            InputStream stream = view.getContext().getAssets().open("empty_favicon.ico");
                            return new WebResourceResponse("image/png",null,
                                    new BufferedInputStream(stream));
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // This hook gets a bare URL string, so the match is case-insensitive and can hit
                // anywhere in the URL, query string included.
                String lowerUrl = url.toLowerCase();
                if(lowerUrl.contains("/favicon.ico")) {
                    isIntercept = true;
                    try {
                        //利用本地资源返回假数据
                        InputStream stream = view.getContext().getAssets().open("empty_favicon.ico");
                        return new WebResourceResponse("image/png",null,
                                new BufferedInputStream(stream));
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }



        });

    }


    @SuppressWarnings("unchecked")
    private <T extends View> T findView(final String id) {
        // Resolves the id by name and casts to whatever type the caller assigns it to. A view of a
        // different type fails with ClassCastException at that assignment.
        return (T) findViewById(ResourceProxy.getId(getContext(), id));
    }


    private void intentOutSide(String url) {
        // Opens the URL with ACTION_VIEW in whichever app handles the scheme. If none does,
        // startActivity throws and the exception is only printed, so the tap has no visible
        // effect.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private boolean overrideUrlLoading(String url) {
        LogUtil.i(TAG, "shouldOverrideUrlLoading  url:" + url);
        boolean isOverride=false;
        // Returns true for the four listed schemes after handing the URL to another app, which
        // stops the WebView from loading it. Any other URL, or an empty one, returns false and
        // loads in place.
        if (!TextUtils.isEmpty(url) && url.startsWith("mqqwpa://")) {
            isOverride=true;
            intentOutSide(url);
        }else if(!TextUtils.isEmpty(url) && url.startsWith("weixin://")) {
            isOverride=true;
            intentOutSide(url);
        }else if(!TextUtils.isEmpty(url) && url.startsWith("alipays://")) {
            isOverride=true;
            intentOutSide(url);
        }else if(!TextUtils.isEmpty(url) && url.startsWith("mqqapi://")) {
            isOverride=true;
            intentOutSide(url);
        } else {
            isOverride=false;
        }
        return isOverride;

    }

    public void showDialog() {
        // An empty URL dismisses the dialog instead of showing it. requestLayout asks the parent
        // frame to measure again, which reruns the web view's height clamp.
        if (!TextUtils.isEmpty(mUrl)) {
            lenovo_game_fl_webad_parent.requestLayout();
            show();
        } else {
            dismiss();
        }
    }
}
