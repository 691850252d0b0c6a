/*
 * Shows an advertisement dialog built from Intent extras: a title, HTML content with remote
 * images, an optional action button with its own label and a web URL. onCreate reads the extras,
 * initializes the shared ImageLoader, binds the views and then fills them. Taps go through
 * onClick, which drops rapid repeats using the static lastClickTime, and most paths end in
 * close(). close() saves the "never show" checkbox through WebAdManager, notifies the static
 * callback if one is set, and finishes. A CloseSdkReceiver for the CLOSE_SDK_ALL_ACTIVITIES action
 * is registered on the first onResume and unregistered in onDestroy.
 */
package com.lenovo.game.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.receiver.CloseSdkReceiver;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.auth.AdPopupHelper;
import app.floatball.WebAdManager;

@SuppressLint("NewApi")
public class AdvertisementActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this in onCreate and used by onClick and close().
     */
    public Context mContext;
    public ImageView m_iv_adv_close;
    public Button m_btn_ok;
    public LinearLayout m_ll_textbottom;
    public CheckBox m_cb_show;
    /**
     * Replaced by the "advid" extra in onCreate, so it is null when that extra is absent.
     */
    public String m_advid = "";
    /**
     * Replaced by the "weburl" extra in onCreate and may become null, which is why onClick checks
     * for null before using it.
     */
    public String m_weburl = "";
    public TextView m_lb_content;
    public TextView m_lb_title;
    public CloseSdkReceiver closeSdkReceiver;

    /**
     * the last click time of controls
     */
    public static long lastClickTime;

    /**
     * The user authentication callback
     */
    public static OnAuthenListener callback;

    public static void setCallback(OnAuthenListener authenCallback) {
        // The listener is not stored.
    }

    /**
     * Checking whether the button can only be clicked again
     */
    public static boolean isFastDoubleClick() {
        // lastClickTime is static, so every instance shares it. Example: after a tap accepted at
        // 10000 ms, a tap at 10300 gives 300 < 500, returns true and keeps 10000 as the reference.
        // A tap at 10600 gives 600, is accepted and becomes the new reference.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static final String AD_KEY = "advid_1";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes through close() so the checkbox choice is saved and the callback fires, the
        // same as with the close icon.
        close();
    }

    @Override
    public void onClick(View v) {
        // A rejected tap is dropped entirely, including any close().
        if (isFastDoubleClick()) {
            return;
        }
        int id = v.getId();

        // Resource ids are looked up by name through ResourceProxy on every click, not taken from
        // generated constants.
        if (id == ResourceProxy.getId(this, "b_ok")) {

            // The event report runs on a new thread, and the web page is opened without waiting
            // for it. tmpContext is a final copy so the anonymous Runnable can capture it.
            if( null != m_weburl && m_weburl.length() > 0) {
        	        final Context tmpContext = mContext;
                Runnable r = new Runnable() {
                @Override
                public void run() {
                	    AdvertiseServerApi.sendAdvertiseInfo_event(tmpContext,"1",m_advid);
                }
                };
                new Thread(r).start();
            AdPopupHelper.startWebUrl(mContext,m_weburl);

            }
        	    
        		LogUtil.i("testadv", "b_ok onClick");
        		// close() runs whether or not a URL was present, so the OK button always dismisses
        		// the dialog.
        		close();
        } else if(id == ResourceProxy.getResource(this, "id", "cb_nervershow") ) {
        	// These branches only log. The checkbox state is read later, in close().
        	if( m_cb_show.isChecked() == true && m_btn_ok.getVisibility() == View.INVISIBLE) {
        		LogUtil.i("testadv", "m_cb_show is checked");
        	}
        	else if( m_btn_ok.getVisibility() == View.VISIBLE) {
        		LogUtil.i("testadv", "m_cb_show is unchecked");
        	}
        } else if(id == ResourceProxy.getResource(this, "id", "iv_adv_close") ) {
        	LogUtil.i("testadv", "btn_adv_close is onclick");
        	close();
        } else if(id == ResourceProxy.getResource(this, "id", "btn_close_quit") ) {
        	LogUtil.i("testadv", "btn_close_quit is onclick");
        	close();
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // A restored instance finishes at once instead of rebuilding, so the dialog only appears
        // from a fresh launch Intent.
        if(savedInstanceState != null ) {
            finish();
        }
        else {
            // The translucent status bar flag is applied only on KitKat (API 19) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // requestWindowFeature must come before setContentView; called after it, Android
            // throws an AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_activity_advertisement"));
            // A touch outside the window does not dismiss it; only the buttons or Back do.
            setFinishOnTouchOutside(false);

            Intent intent = getIntent();
            m_advid = intent.getStringExtra("advid");
            String content = intent.getStringExtra("content");
            String buttonname = intent.getStringExtra("buttonname");
            String titlename = intent.getStringExtra("titlename");
            m_weburl = intent.getStringExtra("weburl");
            // Defaults to false, so without the extra the OK button is hidden.
            boolean isshowbutton = intent.getBooleanExtra("isshowbutton", false);

            // The loader has to be initialized before showContentMessage, because URLImageParser
            // fetches content images through ImageLoader.getInstance().
            ImageLoader.getInstance().init(ImageLoaderConfiguration
                    .createDefault(this));

            // Must run before the show* calls, which use the view fields it assigns.
            initViews();

            showAdvOKBtn(isshowbutton);

            // The content is cleared first, so it stays empty when the "content" extra is missing
            // or empty.
            clearContentMessage();
            showTitleMessage(titlename);
            showContentMessage(content);
            showButtonName(buttonname);

            LogUtil.i("AdvertisementActivity", "AdvertisementActivity onCreate :" + m_advid);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is created only in onResume, so it is still null if the activity is
        // destroyed before its first resume, for example a restored instance that finished in
        // onCreate.
        if(closeSdkReceiver != null){
            this.unregisterReceiver(closeSdkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsDataHelper.trackEvent("lenovoid_login", "com_activity_show");

        // The null check keeps a single registration across repeated resumes; the receiver is
        // released only in onDestroy.
        if(closeSdkReceiver == null){
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            this.registerReceiver(closeSdkReceiver,intentFilter);
        }
    }

    /**
     * Initializing Components
     */

    private void initViews() {
        m_cb_show = (CheckBox) findViewById(ResourceProxy.getId(this, "cb_nervershow"));
        m_cb_show.setOnClickListener(this);

        m_lb_content = (TextView) findViewById(ResourceProxy.getId(this, "common_content_text"));
        m_lb_content.setClickable(true);
        m_lb_content.setMovementMethod(LinkMovementMethod.getInstance());

        m_lb_title = (TextView) findViewById(ResourceProxy.getId(this, "common_title_text"));


        m_btn_ok = (Button) findViewById(ResourceProxy.getId(this, "b_ok"));
        m_btn_ok.setOnClickListener(this);

        m_iv_adv_close = (ImageView) findViewById(ResourceProxy.getId(this, "iv_adv_close"));
        m_iv_adv_close.setOnClickListener(this);

        m_ll_textbottom = (LinearLayout) findViewById(ResourceProxy.getId(this, "edit_center_line_textend"));
    }

    /**
     * Shows or hides the OK button and re-anchors the separator m_ll_textbottom: above
     * layout_start_game when visible, above re_findandreg when not. Fresh LayoutParams replace any
     * earlier rules, and the height of 16 overrides the 1 passed to the constructor. INVISIBLE
     * keeps the button's space in the layout.
     */
    private void showAdvOKBtn(boolean isShow) {
        if( true == isShow) {
            m_btn_ok.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.height = 16;
            layoutParams.addRule(RelativeLayout.ABOVE,
                    ResourceProxy.getResource(this, "id", "layout_start_game"));
            m_ll_textbottom.setLayoutParams(layoutParams);

            LogUtil.i("testadv", "m_btn_ok is show");
        }
        else {
            m_btn_ok.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.height = 16;
            layoutParams.addRule(RelativeLayout.ABOVE,
                    ResourceProxy.getResource(this, "id", "re_findandreg"));
            m_ll_textbottom.setLayoutParams(layoutParams);

            LogUtil.i("testadv", "m_btn_ok is unshow");
        }
    }

    private void showTitleMessage( String title) {
        if( null != title && title.length() != 0) {
            m_lb_title.setText(title);
        }
        else {
            m_lb_title.setText("");
        }
    }

    private void clearContentMessage() {
        m_lb_content.setText("");
    }

    /**
     * Parses the content as HTML with URLImageParser as the image getter, so each img tag starts
     * an asynchronous load. API 24 and later use FROM_HTML_MODE_LEGACY; older versions use the
     * two-argument overload.
     */
    private void showContentMessage( String content) {
        if( null == content || content.length() == 0 ) {
            return;
        }

        URLImageParser p = new URLImageParser(m_lb_content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_lb_content.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, p, null));
        } else {
            m_lb_content.setText(Html.fromHtml(content, p, null));
        }

        m_lb_content.setMovementMethod(LinkMovementMethod.getInstance());
        m_lb_content.setVisibility(View.VISIBLE);
    }

    /**
     * An empty or null label keeps the button text defined in the layout.
     */
    private void showButtonName( String text) {
        if( null == text || text.length() == 0 ) {
            return;
        }

        m_btn_ok.setText(text);
    }

    /**
     * Closes the advertisement.
     */
    private void close(){
        // Ad display is enabled with the inverse of the checkbox, so a checked "never show" box
        // stores false. m_cb_show must already be bound by initViews.
        WebAdManager.INIT.setAdShowEnabled(mContext, !m_cb_show.isChecked());
        if( null != callback) {
            // callback is a public static field shared by all instances and is notified only when
            // something has assigned it.
            callback.onFinished(true, "MSG_USER_OPEN_POP");
        }

        finish();
    }


    // Span that opens its URL when clicked.

    public static class MyURLSpan extends ClickableSpan{
        public String mUrl;
        public Context mContext;

        public MyURLSpan(String url, Context context) {

            mContext = context;
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if( null == mUrl || mUrl.length() == 0 ) {
                return ;
            }
               LogUtil.i("testadv", "MyURLSpan onClick \uff01");


                Runnable r = new Runnable() {
                @Override
                public void run() {
                }
                };
                new Thread(r).start();

            AdPopupHelper.startWebUrl(mContext,mUrl);


        }
    }

    /**
     * Copies the TextView text, removes every span from the copy (styling included), then adds a
     * MyURLSpan over each original URLSpan range. Text that is not Spannable only gets the
     * movement method. SPAN_EXCLUSIVE_INCLUSIVE extends a link over text inserted at its end.
     */
    public static void textHtmlClick(Context context, TextView aboutusTv) {
        LogUtil.i("testadv", "textHtmlClick \uff01" );
        aboutusTv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = aboutusTv.getText();
        if( text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable)text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for(URLSpan url : urls){
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
                style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            aboutusTv.setText(style);
        }
    }


    /**
     * Html.ImageGetter that returns a placeholder drawable at once and fills it when ImageLoader
     * finishes.
     */
    public class URLImageParser implements Html.ImageGetter {
        public TextView mTextView;


        public URLImageParser(TextView mTextView) {
            this.mTextView = mTextView;
        }


        @Override
        public Drawable getDrawable(String source) {

            LogUtil.i("testadv", "URLImageParser getDrawable : " + source);

            // fromHtml needs a drawable synchronously. This one starts with no bitmap and empty
            // bounds, so it takes no space and draws nothing until the load completes.
            final URLDrawable urlDrawable = new URLDrawable();


            ImageLoader imageLoader = ImageLoader.getInstance();

            imageLoader.loadImage(source, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                    LogUtil.i("testadv", "URLImageParser onLoadingComplete 1 : " );

                    super.onLoadingComplete(imageUri, view, bitmap);

                    // set bound to picture
                    urlDrawable.bitmap = bitmap;
                    // The bounds match the bitmap's pixel size, with no scaling to the TextView
                    // width.
                    urlDrawable.setBounds(0, 0, bitmap.getWidth(),
                            bitmap.getHeight());
                    mTextView.invalidate();

                     LogUtil.i("testadv", "URLImageParser onLoadingComplete : " + mTextView.getText());

                    // Setting the same text again makes the TextView lay out anew, so the image
                    // span takes its new height; invalidate alone only redraws.
                    mTextView.setText(mTextView.getText());
                }
            });

            return urlDrawable;
        }
    }

    /**
     * Draws its bitmap at the canvas origin with the drawable's paint, and nothing while the
     * bitmap is null.
     */
    public class URLDrawable extends BitmapDrawable {
        public Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

}
