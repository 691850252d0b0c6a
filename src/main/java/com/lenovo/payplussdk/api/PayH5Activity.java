/*
 * Hosts a payment web page in a full-screen WebView and turns its navigations into payment
 * actions. A caller first registers the shared static callback with setPlusCallBack. It then calls
 * startActivity with a channel, an order id and a URL, and onCreate reads these back and loads the
 * URL. Each later navigation is intercepted and routed by channel. The ProductCode.ALI_MB channel
 * goes through the Alipay PayTask interceptor; any other channel goes through payWeixin. Load
 * errors report onFailed and close the page, and SSL errors show a dialog whose buttons and cancel
 * each stop the load and close the page.
 */
package com.lenovo.payplussdk.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lenovo.payplussdk.util.LoadingDialog;
import com.lenovo.telsanix.uitils.ResourceProxy;

import java.util.HashMap;

public class PayH5Activity extends Activity {
    /**
     * Intent extra keys written by startActivity and read back in onCreate, so both must use the
     * same constants.
     */
    public static String TAG_ORDERID = "tag_orderId", TAG_URL = "tag_url",
            TAG_CHANNLE = "tag_channle";
    public String mUrl, orderId, channle;
    public WebView webView;

    /**
     * Set to true only by the positive branch of doReceivedSslError.
     */
    public boolean isProcessed;

    /**
     * Static, so one callback serves every instance; payAliMB dereferences it directly, so
     * setPlusCallBack must run before an Alipay channel page pays.
     */
    public static TelsaNixCallBack mPlusCallBack;

    /**
     * Uses request code 200, the same code payWeixin and PayQrHelper.openInBrowser pass.
     */
    public static void startActivity(Activity activity, String channel, String orderId, String url) {
        Intent intent = new Intent(activity, PayH5Activity.class);
        intent.putExtra(TAG_CHANNLE, channel);
        intent.putExtra(TAG_ORDERID, orderId);
        intent.putExtra(TAG_URL, url);
        activity.startActivityForResult(intent, 200);
    }

    public static void setPlusCallBack(TelsaNixCallBack plusCallBack) {
        PayH5Activity.mPlusCallBack = plusCallBack;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A translucent status bar lets the WebView draw beneath it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        orderId = getIntent().getStringExtra(TAG_ORDERID);
        mUrl = getIntent().getStringExtra(TAG_URL);
        channle = getIntent().getStringExtra(TAG_CHANNLE);

        webView = new WebView(this);
        setContentView(webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBlockNetworkImage(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        // Loading starts before the WebViewClient below is installed; the view is then hidden, and
        // nothing in this class makes it visible again.
        webView.loadUrl(mUrl);
        webView.setVisibility(View.INVISIBLE);
        new StringBuilder("PayH5Activity mUrl:").append(mUrl);
        LoadingDialog.dismiss();
        webView.setWebViewClient(new WebViewClient() {


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Runs only on API 21 and above. Returning true means the WebView never loads the
                // URL itself, so each navigation is loaded again by payAliMB or payWeixin.
                if (Build.VERSION.SDK_INT >= 21) {
                    final String url = request.getUrl().toString();
                    LoadingDialog.dismiss();
                    if (TextUtils.equals(channle, ProductCode.ALI_MB.getType())) {
                        // Only URLs starting with http reach the interceptor; other schemes on
                        // this channel are neither loaded nor passed on, since true is still
                        // returned.
                        if (request.getUrl().toString().startsWith("http") || request.getUrl().toString().startsWith("https")) {
                            payAliMB(view, url);
                        }
                    } else {
                        payWeixin(view, url);
                    }
                }
                return true;
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The legacy overload reports any failure on API 21 and above, with no main-frame
                // check.
                if (Build.VERSION.SDK_INT >= 21) {
                    errorHttp(errorCode, description);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures end the payment; failing subresources such as images
                // are ignored.
                if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
                    errorHttp(error.getErrorCode(), error.getDescription().toString());
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses are not reported, and the page stays open.
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LoadingDialog.dismiss();
                if (TextUtils.equals(channle, ProductCode.ALI_MB.getType())) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        payAliMB(view, url);
                    }
                } else {
                    payWeixin(view, url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load stays paused until a button or cancel hands the handler to
                // doReceivedSslError.
                Activity activity = PayH5Activity.this;
                new AlertDialog.Builder(PayH5Activity.this)
                        .setTitle(ResourceProxy.getString(activity, "com_lenovo_telsanix_ssl_warning"))
                        .setMessage(ResourceProxy.getString(activity, "com_lenovo_telsanix_ssl_warning_message"))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(ResourceProxy.getString(activity, "com_lenovo_telsanix_dlg_ok_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doReceivedSslError(handler, true);
                            }
                        })
                        .setNegativeButton(ResourceProxy.getString(activity, "com_lenovo_telsanix_dlg_cancel_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doReceivedSslError(handler, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                doReceivedSslError(handler, false);
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
            Log.i("telsanixSDK", "------onDestroy------");
        }
    }

    private void payAliMB(final WebView view, final String url) {
        final PayTask task = new PayTask(this);
        // Returns true when the SDK takes over the URL as a payment, and the result then arrives
        // in onPayResult.
        boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                Log.i("telsanixSDK", "------getResultCode :" + result.getResultCode() + "  getReturnUrl : " + result.getReturnUrl());
                // Passes the SDK result code as the type argument whatever its value, so the
                // receiver must tell success from failure by that code.
                mPlusCallBack.onSucess(orderId, result.getResultCode(), "");
                // 支付结果返回给商户后可调用 finish() 关闭支付页
                final String returnUrl = result.getReturnUrl();
                if (!TextUtils.isEmpty(returnUrl)) {
                    // WebView calls must run on the UI thread, so the return URL load is posted
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(returnUrl);
                        }
                    });
                }
                // finish is called whether or not a return URL was posted.
                PayH5Activity.this.finish();
            }
        });
        // 断 intercepted 的返回值，以此判断是否成功拦截,处理支付逻辑
        if (!isIntercepted) {
            // URLs the SDK does not claim are loaded here, because the overriding callback
            // returned true and would otherwise block them.
            view.loadUrl(url);
        }
    }

    /**
     * Returns true only for the pay scheme link; its callers ignore the result.
     */
    private boolean payWeixin(WebView view, String url) {
        try {
            // Hands the link to an external app with ACTION_VIEW and closes this page; if no app
            // handles it, the ActivityNotFoundException is caught below, which also finishes.
            if (url.startsWith("weixin://wap/pay?")) {// 如果是微信
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivityForResult(intent, 200);
                finish();
                return true;
            } else {
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                // Every other URL is reloaded with this fixed Referer header added.
                extraHeaders.put("Referer", "https://pay.lenovomm.com/lenovo/");
                view.loadUrl(url, extraHeaders);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        return false;
    }

    private void doReceivedSslError(SslErrorHandler handler, boolean isOk) {
        // Both branches cancel the handler and close the activity, and only the positive choice
        // also sets isProcessed; a null handler does nothing and leaves the page open.
        if (handler != null) {
            if (isOk) {
                handler.cancel(); // 证书有误，不继续加载
                isProcessed = true;
                finish();
            } else {
                handler.cancel(); // 取消加载
                finish();
            }
        }
    }

    private void errorHttp(int errorCode, String description) {
        // The code is sent as its decimal string, so -2 becomes "-2"; with no callback registered
        // the page still closes.
        if (mPlusCallBack != null) {
            mPlusCallBack.onFailed(orderId, String.valueOf(errorCode), description);
        }
        new StringBuilder("PayH5Activity errorHttp errorCode :").append(errorCode).append("  description:").append(description);
        LoadingDialog.dismiss();
        //关闭生命周期
        finish();
    }

}
