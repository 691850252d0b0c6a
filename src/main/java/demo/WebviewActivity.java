/*
 * Shows one web page in a WebView with JavaScript on, a progress bar that hides at 100 percent,
 * and a close button that finishes the activity. The page comes from the intent extra "url" that
 * WebShowManager.openUrl sets.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrelio.cqsy3002.R;

/**
 * In-app web page for the URL passed under the extra "url"; the close button ends it.
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final ProgressBar progressBar = findViewById(R.id.loadHtmlProgress);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows again whenever a later load reports progress below 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra is put as a String, which is Serializable, so this cast reads it back
        // unchanged.
        webView.loadUrl((String) getIntent().getSerializableExtra("url"));
    }
}
