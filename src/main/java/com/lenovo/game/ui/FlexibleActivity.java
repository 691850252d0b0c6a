/*
 * Shows an image pop-up for the ad whose id comes from the launching Intent, with a close icon, an
 * action button and a quit label. onCreate reads adId and imageUri and looks up that ad's
 * AdvertiseInfo in local ad data to get the web URL and reward ids. initViews then loads the image
 * and sets the button by loginAdType. onClick dispatches on the ad id: "6", and "2" with type 0,
 * open the web URL; "2" with types 1 and 2 requests a vcoin or an activation code and finishes
 * after the result toast; "5" and "7" act as a quit dialog. Outcomes are reported to the static
 * mLisener set through setLisener, which all instances share.
 */
package com.lenovo.game.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.game.advertise.AdvertiseInfo;
import com.lenovo.game.advertise.AdvertiseList;
import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.advertise.LocalAdvertiseData;
import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.auth.AdPopupHelper;
import app.floatball.ImageLoaderHelper;

@SuppressLint("NewApi")
public class FlexibleActivity extends Activity implements View.OnClickListener {
    public ImageView mCha;
    public Context context;
    public ImageView mIv;
    public Button mCloseBtn;
    public TextView mQuiteTv;
    public static OnAuthenListener mLisener;
    /**
     * The default "2" is replaced by the "adId" extra in onCreate and becomes null if that extra
     * is absent.
     */
    public String adid = "2";
    public boolean forceShow;
    public AdvertiseInfo advertiseInfo;
    public String mUrl;
    public String imageUri;
    public String mAppAdwordId;
    public String mvbActivityId;
    public static final String TAG = "FlexibleActivity";
    /**
     * Stays true until the image load completes. The click handler for ad "2" finishes while it is
     * still true.
     */
    public boolean bShowDefaultPhoto = true;

    @Override
    public void onBackPressed() {
        // Back reports false with MSG_USER_BACK_POP, while the click paths report true.
        if( mLisener != null ) {
            mLisener.onFinished(false, "MSG_USER_BACK_POP");
        }
        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_back");

        super.onBackPressed();
    }

    public static void setLisener(OnAuthenListener lisener) {
        mLisener = lisener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A restored instance finishes at once instead of showing the pop-up again.
        if (savedInstanceState != null) {
            finish();
        } else {
            setFinishOnTouchOutside(false);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(ResourceProxy.getLayout(context,
                    "com_lenovo_lsf_activity_flexible"));
            Intent intent = getIntent();
            adid = intent.getStringExtra("adId");
            forceShow = intent.getBooleanExtra("forceShow", false);
            imageUri = intent.getStringExtra("imageUri");
            // If the stored ad data or its entry for adid is missing, advertiseInfo, mUrl and both
            // reward ids stay null. Later branches check advertiseInfo before using it.
            AdvertiseList advertiseList = LocalAdvertiseData.getAdData(context);
            if (advertiseList != null) {
                advertiseInfo = advertiseList.getAdvertiseItem(adid);
                if (advertiseInfo != null) {
                    mUrl = advertiseInfo.getWebUrl();
                    mAppAdwordId = advertiseInfo.getAppAdwordId();
                    mvbActivityId = advertiseInfo.getVbActivityId();
                }
            }
            LogUtil.d("advsertise", "adid=======" + adid + "=forceShow=" + forceShow + "   imageUri = " + imageUri);

            initViews();
            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_show");

            SDKUtility.setAdShowTime(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    private void initViews(){
        mCha = (ImageView) findViewById(ResourceProxy.getResource(this, "id","iv_cha"));
        mCha.setOnClickListener(this);
        mCloseBtn = (Button) findViewById(ResourceProxy.getResource(this, "id","btn_close"));
        mCloseBtn.setOnClickListener(this);
        mQuiteTv = (TextView) findViewById(ResourceProxy.getResource(this,"id","btn_close_quit"));
        mQuiteTv.setOnClickListener(this);
        // Ads "5" and "7" skip the image and button setup and keep the layout's defaults.
        if("5".equals(adid) || "7".equals(adid)){
            return;
        }
        mIv = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
        mIv.setVisibility(View.VISIBLE);
        if( !TextUtils.isEmpty(imageUri)) {
            // A failed or cancelled load closes the pop-up. A completed load clears
            // bShowDefaultPhoto.
            ImageLoaderHelper.INIT.displayRounded(imageUri.trim(), mIv, 5,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    finish();
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bShowDefaultPhoto = false;
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    finish();
                }
            });
        }else{
            // Without an image URI the pop-up is finished, but the rest of this method still runs.
            finish();
        }
        // This reads the flag right after the load starts, so the button shows only if the
        // completion listener has already run by now. The type branches below can still override
        // the visibility.
        if(!bShowDefaultPhoto) {
            mCloseBtn.setVisibility(View.VISIBLE);
        } else{
            mCloseBtn.setVisibility(View.GONE);
        }
        // Type 0 shows the button with the watch label only when a web URL exists. Types 1 and 2
        // always show it with their reward labels. Any other type, or missing info, keeps the
        // visibility set above.
        if (advertiseInfo != null && advertiseInfo.getLoginAdType() == 0) {
            if (!TextUtils.isEmpty(mUrl)) {
                mCloseBtn.setVisibility(View.VISIBLE);
                mCloseBtn.setText(ResourceProxy.getResource(context,"string","com_lenovo_lsf_watch_text"));
            }
            else{
                mCloseBtn.setVisibility(View.GONE);
            }
            // Count the number of popups of the picture type
            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_photo");
        } else if (advertiseInfo != null && 1 == advertiseInfo.getLoginAdType()) {
            mCloseBtn.setVisibility(View.VISIBLE);
            mCloseBtn.setText(ResourceProxy.getResource(context,"string","com_lenovo_pop_vb_get_vb"));
            // Count the number of vb pop-ups
            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_vcoin");
        }else if(advertiseInfo != null && 2 == advertiseInfo.getLoginAdType()){
            mCloseBtn.setVisibility(View.VISIBLE);
            mCloseBtn.setText(ResourceProxy.getResource(context,"string","com_lenovo_pop_vb_get_active"));
            // number of activation code popups
            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_active");
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click.
        int btnCloseId = ResourceProxy.getResource(this, "id","btn_close");
        int chaId = ResourceProxy.getResource(this, "id","iv_cha");
        int btnQuitId = ResourceProxy.getResource(this,"id","btn_close_quit");
        if(v.getId() == btnCloseId){
            LogUtil.d(TAG, "onClick button =" + adid);
            if(mLisener != null ) {
                mLisener.onFinished(true, "MSG_USER_OPEN_POP");
            }
            if("6".equals(adid)){
                try{
                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_photo_single");
                    LogUtil.d(TAG, "url =" + mUrl);
                    String   url   =   mUrl;
                    if(!url.toLowerCase().startsWith("http")){
                        url = "http://"+url;
                    }
                    AdPopupHelper.startWebUrl(this,url);
                    finish();
                }catch(Exception e){
                    LogUtil.d(TAG, "advertise flexiable activity open url exception"+e);
                }


            }else if("2".equals(adid)){

                // finish() only requests the close; the type branches below still run in this
                // call.
                if(bShowDefaultPhoto) {
                    finish();
                }



                if (advertiseInfo != null && advertiseInfo.getLoginAdType() == 0) {
                    try{
                        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_photo");
                        LogUtil.d(TAG, "url =" + mUrl);
                        String   url   =   mUrl;
                        if(!url.toLowerCase().startsWith("http")){
                            url = "http://"+url;
                        }

                        AdPopupHelper.startWebUrl(this,url);

                        finish();
                    }catch(Exception e){
                        LogUtil.d(TAG, "advertise flexiable activity open url exception"+e);
                    }

                }else if(advertiseInfo != null && 1 == advertiseInfo.getLoginAdType()){
                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin");

                    // Sends the app id, the session value from UserAuthManager.getSt, the ad word
                    // id and the activity id. Whatever the success flag, the returned message is
                    // shown in a ToastDialog whose callback finishes the activity.
                    AdvertiseServerApi.changeVcoin(context, SDKUtility.getAppID(context), UserAuthManager.getSt(this), mAppAdwordId, mvbActivityId, new OnAuthenListener() {
                        @Override
                        public void onFinished(boolean success, String msg) {
                            ToastDialog toastDialog = new ToastDialog(FlexibleActivity.this);
                            toastDialog.showToast(msg, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    finish();
                                    return false;
                                }
                            });
                        }
                    });

                }else if(advertiseInfo != null && 2 == advertiseInfo.getLoginAdType()){
                    // Same flow as the vcoin request, but it asks for an activation code and sends
                    // no activity id.
                    AdvertiseServerApi.getActiveCode(context, SDKUtility.getAppID(context), UserAuthManager.getSt(this), mAppAdwordId, new OnAuthenListener() {
                        @Override
                        public void onFinished(boolean success, String msg) {
                            ToastDialog toastDialog = new ToastDialog(FlexibleActivity.this);
                            toastDialog.showToast(msg, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    finish();
                                    return false;
                                }
                            });
                        }
                    });

                }
            }else if("5".equals(adid) || "7".equals(adid)){
                // For the quit pop-ups the button only closes, with no listener call.
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_close");
                finish();
            }

        }else if(v.getId() == chaId){
            LogUtil.d(TAG, "onClick close =" + adid);
            // The close icon logs pop_login_activity_close for "5" and "7" and
            // pop_quit_activity_close for every other ad.
            if("5".equals(adid) || "7".equals(adid)){
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_close");
            }else{
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_close");
            }
            // MSG_USER_CLOSE_POP is reported only for ads other than "5" and "7".
            if(!"5".equals(adid) && !"7".equals(adid)){
                if( mLisener != null ) {
                    mLisener.onFinished(true, "MSG_USER_CLOSE_POP");
                }
            }
            finish();
        }else if( v.getId() == btnQuitId) {
            if( mLisener != null) {
                // The quit label reports the same MSG_USER_OPEN_POP result as the action button,
                // for every ad id.
                mLisener.onFinished(true, "MSG_USER_OPEN_POP");
            }

            finish();
        }
    }

}
