/*
 * Shows a web page named by the "url" intent extra in a WebView, with a progress panel and an
 * error panel, and closes when the page leaves http(s) or calls one of two JavaScript bridges. The
 * WebViewClient and WebChromeClient share the onReceivedError flag. A load error sets it. The next
 * page start is then stopped, and the chrome client keeps the error panel up once progress passes
 * 60 before clearing the flag. For authorization, the page passes an XML answer to
 * getUSTbyUserAuthorize. On success, OnAgree stores the ticket and sets the activity result, or
 * the static callBack is told. On failure, OnDeny records an error. setCallBack must run before
 * launch for the listener path.
 */
package com.lenovo.login.ui;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.Utility;

import app.auth2.ErrorManager;
import app.registration.XmlResponseParser;
import account.storage.AccountFacade;

import java.io.StringReader;

public class LgWebViewActivity extends LgBaseActivity implements View.OnClickListener {
    public static final String TAG = "WebViewActivity";
    public Context mContext;
    public WebView mWebView;
    public LinearLayout mProgressLayout, mErrorLayout;
    public TextView mErrorRefresh;
    public ProgressBar mProgressBar;
    /**
     * shouldOverrideUrlLoading tests the general wtai prefix first and then these three subtypes.
     * Only the "mc;" form is acted on, by turning it into a tel: URI.
     */
    public static final String SCHEME_WTAI = "wtai://wp/";
    public static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
    public static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
    public static final String SCHEME_WTAI_AP = "wtai://wp/ap;";
    /**
     * Written by the WebViewClient on error and read and reset by the WebChromeClient. It carries
     * one load's failure into the next progress and page-start events.
     */
    public boolean onReceivedError = false;
    /**
     * Static, so it is shared by every instance of this activity. It stays set after finish until
     * setCallBack replaces it.
     */
    public static OnAuthenListener callBack;
    /**
     * mAccountName and mRid are filled only when Utility.isCalledByAPK is true and stay null
     * otherwise. OnAgree falls back to the stored signed-in name when mAccountName is null.
     */
    public String mAccountName;
    public String mRid;

    @Override
    public String getCustomTitle() {
        return getResources().getString(ResourceProxy.getIdentifier(this, "string", "lenovouser_app_name"));
    }

    @Override
    public void onBackPressed() {
        // With a listener, backing out reports failure with the fixed code "USS-0195" and sets the
        // shared error message. Without one, the activity just finishes.
        if (callBack != null) {
            callBack.onFinished(false, "USS-0195");
            String psauthen_error9 = getResources().getString(ResourceProxy.getIdentifier(this, "string", "psauthen_error9"));
            ErrorManager.getInstance().setError("", psauthen_error9);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through ResourceProxy rather than compile-time constants, so
        // the comparison is made against the looked-up value.
        if (v.getId() == ResourceProxy.getIdentifier(this, "id", "error_refresh")) {
            mWebView.reload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout, found by name, must contain every view id that initViews looks up.
        setContentView(ResourceProxy.getIdentifier(LgWebViewActivity.this, "layout", "webview"));
        initViews();

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        if (Utility.isCalledByAPK(mContext)) {
            mAccountName = getIntent().getStringExtra("current_account");
            mRid = getIntent().getStringExtra("rid");
        }
        // Loading happens only after initViews, so both clients and both bridges are in place
        // before the first page event.
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected reloads for any item, not just this one.
        menu.add(1, Menu.FIRST, 0, ResourceProxy.getIdentifier(this, "string", "webview_refresh"));
        return true;
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy lets a clearHistory runnable posted later see null and
        // do nothing.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mWebView.reload();
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mProgressLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "progressBar_layout"));
        mErrorLayout = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "error_layout"));
        mProgressBar = (ProgressBar) findViewById(ResourceProxy.getIdentifier(this, "id", "progressBar"));
        mErrorRefresh = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "error_refresh"));
        mErrorRefresh.setOnClickListener(this);
        mWebView = (WebView) findViewById(ResourceProxy.getIdentifier(this, "id", "webview"));
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches these objects by the names JsMethodForAndroid and LenovoID. Renaming
        // them breaks the page's calls.
        mWebView.addJavascriptInterface(new JsProcessClass(), "JsMethodForAndroid");
        mWebView.addJavascriptInterface(new LenovoID(), "LenovoID");
    }

    public WebViewClient webViewClient = new WebViewClient() {

        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            LogUtil.d(TAG, "HHHHHHHHHHH onReceivedSslError : " + error);
            // Cancelling aborts the load on any certificate error, so such pages never display.
            handler.cancel();
        }

        public boolean shouldOverrideUrlLoading(
                WebView view, String url) {
            if (url != null) {
                try {
                    if (url.startsWith(SCHEME_WTAI)) {
                        if (url.startsWith(SCHEME_WTAI_MC)) {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(WebView.SCHEME_TEL
                                            + url.substring(SCHEME_WTAI_MC
                                            .length())));
                            startActivity(intent);
                            return true;
                        } else if (url.startsWith(SCHEME_WTAI_SD)) {
                            return false;
                        } else if (url.startsWith(SCHEME_WTAI_AP)) {
                            return false;
                        }
                    }
                    if (!url.startsWith("http")) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        setResult(RESULT_OK, intent);
                        finish();
                        return true;
                    }
                } catch (Exception e) {
                    // fall back to loading the URL in the WebView
                }
                view.loadUrl(url);
            }
            return true;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            LogUtil.d(TAG, "HHHHHH onReceivedError : errorCode = " + errorCode);
            LogUtil.d(TAG, "HHHHHH onReceivedError : description = " + description);
            LogUtil.d(TAG, "HHHHHH onReceivedError : failingUrl = " + failingUrl);
            // The flag is left set so onPageStarted and onProgressChanged keep the page hidden
            // until progress passes 60.
            onReceivedError = true;
            mErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.d(TAG, "HHHHHHHHHHH onPageStarted : " + url);
            // While the flag is set, a new page start is stopped at once and the progress panel is
            // not shown.
            if (onReceivedError) {
                view.stopLoading();
            } else {
                mProgressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(TAG, "HHHHHHHHHHH onPageFinished : " + url);
            // The progress panel is hidden on every finish, including a failed load.
            mProgressLayout.setVisibility(View.GONE);
            mWebView.requestFocus();
        }

    };

    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.d(TAG, "HHHHHHHHHHH onProgressChanged : newProgress : " + newProgress);
            mProgressBar.setProgress(newProgress);
            // Visibility is decided only above 60. For example, progress 70 after an error shows
            // the error panel and clears the flag, so a later refresh from error_refresh can show
            // the page. Progress 70 with no error shows the page.
            if (newProgress > 60) {
                LogUtil.d(TAG, "HHHHHHHHHHH onProgressChanged : onReceivedError = " + onReceivedError);
                if (onReceivedError) {
                    onReceivedError = false;
                    mWebView.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    mWebView.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Bridge exposed as JsMethodForAndroid. Each method ends the activity, and finishChangeUn
     * first shows the given username as a toast. The private constructor limits instances to those
     * made in initViews.
     */
    public class JsProcessClass {
        private JsProcessClass() {
        }

        @JavascriptInterface
        public void finishActivity() {
            finish();
        }

        @JavascriptInterface
        public void finishAndRefreshTgt() {
            finish();
        }

        @JavascriptInterface
        public void finishChangePwd(String password) {
            LogUtil.d(TAG, "HHHHHHHHHHH finishChangePwd");
            finish();
        }

        @JavascriptInterface
        public void finishChangeUn(String username) {
            LogUtil.d(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
            Toast.makeText(LgWebViewActivity.this, username, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Bridge exposed as LenovoID. It offers the same finishing calls as JsProcessClass, plus the
     * authorization answer and history clearing.
     */
    public class LenovoID {
        private LenovoID() {
        }

        @JavascriptInterface
        public void finishAndRefreshTgt() {
            finish();
        }

        @JavascriptInterface
        public void finishChangePwd(String password) {
            LogUtil.d(TAG, "HHHHHHHHHHH finishChangePwd");
            finish();
        }

        @JavascriptInterface
        public void finishChangeUn(String username) {
            LogUtil.d(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
            Toast.makeText(LgWebViewActivity.this, username, Toast.LENGTH_LONG).show();
            finish();
        }

        /**
         * The success flag "1" is compared ignoring case. Success parses a ticket status and, when
         * isCalledByAPK, goes through OnAgree; otherwise it tells callBack. Any other value parses
         * a code and URL, records it through OnDeny and notifies callBack when set. Both paths
         * finish.
         */
        @JavascriptInterface
        public void getUSTbyUserAuthorize(String success, String usticketStatusXML) {
            String response;
            // The reader is consumed by whichever parser the branch picks.
            StringReader in = new StringReader(usticketStatusXML);
            if ("1".equalsIgnoreCase(success)) {
                response = XmlResponseParser.parseTicketStatus(in);
                if (Utility.isCalledByAPK(mContext)) {
                    OnAgree(response);
                } else {
                    callBack.onFinished(true, response);
                }
                finish();
            } else {
                response = XmlResponseParser.parseCodeAndUrl(in);
                OnDeny(response);
                if (callBack != null) {
                    callBack.onFinished(false, response);
                }
                LogUtil.i(TAG, "permissionRes:" + response);
                finish();
            }
        }

        @JavascriptInterface
        public void clearHistory() {
            LogUtil.i(TAG, "clearHistory");
            // The page calls in on the bridge's thread; the WebView takes calls on the UI thread only.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.clearHistory();
                    }
                }
            });
        }

        @JavascriptInterface
        public void finishActivity() {
            finish();
        }


    }

    /**
     * Reuses the launching intent as the result, adding the first token as the auth token plus an
     * "okbSSO" marker. Its extras go to setAccountAuthenticatorResult. The answer is split on ":".
     * For example, "abc:3600" stores ticket abc with lifetime 3600, and "abc:3600:xyz:7200" also
     * saves xyz and 7200 as TGT records.
     */
    private void OnAgree(String agreeMsg) {
        LogUtil.i(TAG, "OnAgree in  WebViewActivity");
        Intent result = getIntent();
        LogUtil.i(TAG, "OnAgreeSt received");
        // One captured time gives the ticket and the TGT records the same timestamp, in seconds
        // since the epoch.
        Time time = new Time();
        time.setToNow();
        String[] uTokens = agreeMsg.split(":");
        if (uTokens.length < 2) {
            // No ticket and lifetime in the page's answer: nothing to hand back or store.
            return;
        }
        result.putExtra(AccountManager.KEY_AUTHTOKEN, uTokens[0]);
        result.putExtra("okbSSO", "okbSSO");
        setAccountAuthenticatorResult(result.getExtras());
        setResult(RESULT_OK, result);

        String userId = mAccountName;
        if (userId == null) {
            // The answer is ticket:lifetime[:tgt:lifetime] and names no account: it is the signed-in one.
            userId = AccountFacade.getInstance().getCommonValue(mContext, "login_in_new_username");
        }
        AccountFacade.getInstance().storeUserInfo(mContext, userId, mRid, uTokens[0], uTokens[1],
                String.valueOf(time.toMillis(false) / 1000));

        // Exactly four tokens are needed. With three, or five or more, only the ticket and its
        // lifetime are stored.
        if (uTokens.length == 4) {
            AccountFacade.getInstance().saveUserRecord(mContext, "TgtData", uTokens[2], userId);
            AccountFacade.getInstance().saveUserRecord(mContext, "TgtDatattl", uTokens[3], userId);
            AccountFacade.getInstance().saveUserRecord(mContext, "TgtDatatime",
                    String.valueOf(time.toMillis(false) / 1000), userId);

        }

    }

    private void OnDeny(String denyCode) {
        LogUtil.i(TAG, "OnDeny in  WebViewActivity--code\uff1a" + denyCode);
        // The deny code is only logged. The stored message is the same fixed text that
        // onBackPressed sets.
        String denyMsg = getResources().getString(ResourceProxy.getIdentifier(this, "string", "psauthen_error9"));
        ErrorManager.getInstance().setError("", denyMsg);
    }

    /**
     * Only one listener is kept at a time, and each call replaces the previous one.
     */
    public static void setCallBack(OnAuthenListener onAuthenListener) {
        callBack = onAuthenListener;
    }
}
