/*
 * Shows an ad pop-up chosen by the "adId" intent extra. A quit ad ("5" or "7") shows a grid of
 * apps parsed from the ad's data string, or a bundled fallback image. Any other id shows a login
 * ad image, and the button's label depends on the login ad type. onCreate reads the extras and
 * looks the ad up in locally stored ad data to fill mUrl, mData and the two activity ids; only
 * then does it call initViews to pick the layout. onClick dispatches on the clicked view's id and
 * on adid: it opens the ad URL in a browser, asks AdvertiseServerApi for vcoin or an active code,
 * or just closes. The static listener set through setLisener is shared by every instance and is
 * told the outcome on back press and on most clicks.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.game.advertise.AdvertiseAppInfo;
import com.lenovo.game.advertise.AdvertiseInfo;
import com.lenovo.game.advertise.AdvertiseList;
import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.advertise.HttpJsonAdvertiseParser;
import com.lenovo.game.advertise.LocalAdvertiseData;
import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.floatball.ImageLoaderHelper;

import java.util.List;

public class QuiteActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "QuiteActivity";
    public ImageView mCha;
    public Button mCloseBtn;
    public TextView mQuiteTv;
    public ImageView mIv;
    public AppsGridAdapter mAdapter;
    public LinearLayout layoutWatch;
    public boolean forceShow = false;
    public AdvertiseInfo advertiseInfo;
    /**
     * Replaced in onCreate by the "adId" extra. If that extra is absent, the value becomes null,
     * every string comparison against it fails, and initViews takes the login-ad branch.
     */
    public String adid = "2";
    public String mUrl;
    public String mData;
    public Context context;
    public GridView mGridView;
    public List<AdvertiseAppInfo> mDataList;
    /**
     * Static, so it is shared by all instances and outlives any single activity. It stays null
     * unless setLisener was called, and every use below checks for null first.
     */
    public static OnAuthenListener mLisener;
    public String mvbActivityId;
    public String mAppAdwordId;
    public FrameLayout tuwen;
    /**
     * Set to true by setDefaultbm whenever the bundled image replaces the ad content. Read by the
     * login branch of initViews and by the "2" branch of onClick.
     */
    public boolean bShowDefaultPhoto = true;

    /**
     * Must run after setContentView and after onCreate has filled adid, mData, mUrl and
     * advertiseInfo, because it reads all of them. Views are looked up through ResourceProxy by
     * name rather than through a generated R class.
     */
    private void initViews() {
        mCha = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_cha"));
        mCha.setOnClickListener(this);
        tuwen = (FrameLayout) findViewById(ResourceProxy.getId(this, "tuwen"));
        mCloseBtn = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_close"));
        mCloseBtn.setOnClickListener(this);
        layoutWatch = (LinearLayout) findViewById(ResourceProxy.getId(this, "layout_btn_watch"));
        mQuiteTv = (TextView) findViewById(ResourceProxy.getId(this, "btn_close_quit"));
        mQuiteTv.setOnClickListener(this);
        // Quit ad: the app grid replaces the "tuwen" frame only when mData parses into a non-empty
        // list. An empty string, a null parse result or an empty list all fall back to the default
        // image.
        if ("5".equals(adid) || "7".equals(adid)) {
            if (!TextUtils.isEmpty(mData)) {
                mDataList = HttpJsonAdvertiseParser.parseAdvertiseAppInfo(mData);
                if (mDataList != null && mDataList.size() > 0) {
                    // The grid is looked up only on this path, so mGridView and mAdapter stay null
                    // whenever the fallback image is used.
                    mGridView = (GridView) findViewById(ResourceProxy.getResource(this, "id", "applist"));
                    mGridView.setVisibility(View.VISIBLE);
                    LogUtil.d(TAG, "oncreate mDataList " + mDataList.size());
                    mAdapter = new AppsGridAdapter(this, mDataList);
                    mGridView.setAdapter(mAdapter);
                    layoutWatch.setVisibility(View.VISIBLE);
                    tuwen.setVisibility(View.GONE);
                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_show_new");
                } else {
                    mIv = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
                    mIv.setVisibility(View.VISIBLE);
                    layoutWatch.setVisibility(View.VISIBLE);
                    setDefaultbm(adid);
                }
            } else {
                mIv = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
                mIv.setVisibility(View.VISIBLE);
                layoutWatch.setVisibility(View.VISIBLE);
                setDefaultbm(adid);
            }
            // The quit label is set for every quit-ad case, whether the grid or the fallback image
            // is shown.
            mQuiteTv.setText(ResourceProxy.getResource(context, "string", "com_lenovo_lsf_quit_text"));
        } else {
            // Login ad: the image view is always shown here with the default picture, and the ad
            // type below decides the close button's label and visibility.
            mIv = (ImageView) findViewById(ResourceProxy.getId(this, "iv_advertise"));
            mIv.setVisibility(View.VISIBLE);
            setDefaultbm(adid);
            LogUtil.d(TAG, "advertise login bShowDefaultPhoto " + bShowDefaultPhoto);
            // setDefaultbm has just set this flag to true, so the close button is hidden here. The
            // ad type branches below may still set its text, and the vcoin and active-code types
            // show it again.
            if (bShowDefaultPhoto) {
                mCloseBtn.setVisibility(View.GONE);
            }

            // Type 0 is a photo ad, type 1 a vcoin offer and type 2 an active-code offer. With a
            // null advertiseInfo or any other type, no branch matches and the button stays hidden
            // from the step above.
            if ((advertiseInfo != null) && (advertiseInfo.getLoginAdType() == 0)) {
                if (!TextUtils.isEmpty(mUrl) && !bShowDefaultPhoto) {
                    mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_lsf_watch_text"));
                } else {
                    mCloseBtn.setVisibility(View.GONE);
                }
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_photo");
            } else if ((advertiseInfo != null) && (advertiseInfo.getLoginAdType() == 1)) {
                mCloseBtn.setVisibility(View.VISIBLE);
                mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_vb"));
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_vcoin");
            } else if ((advertiseInfo != null) && (advertiseInfo.getLoginAdType() == 2)) {
                mCloseBtn.setVisibility(View.VISIBLE);
                mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_active"));
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_active");
            }
        }
    }

    /**
     * Requires mIv to be bound already; each caller looks it up just before calling. A quit id
     * picks the quit drawable and any other id picks the login drawable, each with its own
     * analytics event.
     */
    private void setDefaultbm(String adId) {
        bShowDefaultPhoto = true;
        if ("5".equals(adId) || "7".equals(adId)) {
            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_show_default");
            mIv.setImageResource(ResourceProxy.getResource(context, "drawable", "com_lenovo_lsf_quit_default"));
        } else {
            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_show_default");
            mIv.setImageResource(ResourceProxy.getResource(context, "drawable", "com_lenovo_lsf_activity_login"));
        }
        mCloseBtn.setVisibility(View.GONE);
    }

    /**
     * Call this before the activity starts if the caller wants to hear the outcome. The reference
     * is kept statically until it is replaced.
     */
    public static void setLisener(OnAuthenListener listener) {
        mLisener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // When the activity is recreated from saved state, it closes at once without building its
        // layout, so the pop-up is not shown a second time.
        if (null != savedInstanceState) {
            finish();
        } else {
            this.setFinishOnTouchOutside(false);
            // Android requires requestWindowFeature to be called before setContentView, so these
            // two steps must stay in this order.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(ResourceProxy.getLayout(context, "com_lenovo_lsf_activity_flexible"));
            Intent intent = getIntent();
            this.adid = intent.getStringExtra("adId");
            this.forceShow = intent.getBooleanExtra("forceShow", false);
            // If there is no stored ad list, or no item for adid, advertiseInfo, mUrl and mData
            // stay null and initViews falls back to the default image.
            AdvertiseList advertiseList = LocalAdvertiseData.getAdData(context);
            if (advertiseList != null) {
                advertiseInfo = advertiseList.getAdvertiseItem(this.adid);
                if (advertiseInfo != null) {
                    mUrl = advertiseInfo.getWebUrl();
                    mData = advertiseInfo.getData();
                    mAppAdwordId = advertiseInfo.getAppAdwordId();
                    mvbActivityId = advertiseInfo.getVbActivityId();
                }
            }
            LogUtil.d("advsertise", "adid=======" + adid + "=forceShow=" + forceShow);
            initViews();
            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_show");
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

    @Override
    public void onBackPressed() {
        // Reports false with the back message before the default back handling closes the
        // activity.
        if (mLisener != null) {
            mLisener.onFinished(false, "MSG_USER_BACK_POP");
        }
        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_back");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its id by name at click time and compares it with the clicked
        // view's id.
        final int id = v.getId();
        if (id == ResourceProxy.getResource(this, "id", "btn_close")) {
            LogUtil.d(TAG, "onClick button =" + adid);
            if (mLisener != null) {
                mLisener.onFinished(true, "MSG_USER_OPEN_POP");
            }
            // For adid "6", the listener has already been told true above. Then mUrl is opened in
            // a browser.
            if ("6".equals(adid)) { //singleapk
                try {
                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_photo_single");
                    LogUtil.d(TAG, "url =" + mUrl);
                    String url = mUrl;
                    if (!url.toLowerCase().startsWith("http")) {
                        url = "http://" + url;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                } catch (Exception e) {
                    LogUtil.d(TAG, "advertise flexiable activity open url exception" + e);
                }
            } else if ("2".equals(adid)) {//loginad
                // finish() does not end this method, so the type checks below still run after it.
                if (bShowDefaultPhoto) {
                    finish();
                }
                if ((advertiseInfo != null) && (advertiseInfo.getLoginAdType() == 0)) {
                    try {
                        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_photo");
                        LogUtil.d(TAG, "url =" + mUrl);
                        String url = mUrl;
                        if (!url.toLowerCase().startsWith("http")) {
                            url = "http://" + url;
                        }
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        finish();
                    } catch (Exception e) {
                        LogUtil.d(TAG, "advertise flexiable activity open url exception" + e);
                    }
                } else if ((advertiseInfo != null) && (advertiseInfo.getLoginAdType() == 1)) {
                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin");
                    // Passes the app id, the session token from UserAuthManager, both ad ids and
                    // the shared listener. The listener has already been given onFinished(true,
                    // ...) above.
                    AdvertiseServerApi.changeVcoin(context, SDKUtility.getAppID(context), UserAuthManager.getSt(QuiteActivity.this), mAppAdwordId, mvbActivityId, mLisener);
                    finish();
                } else if ((advertiseInfo != null) && (advertiseInfo.getLoginAdType() == 2)) {
                    AdvertiseServerApi.getActiveCode(context, SDKUtility.getAppID(context), UserAuthManager.getSt(QuiteActivity.this), mAppAdwordId, mLisener);
                    finish();
                }

            } else if ("5".equals(adid) || "7".equals(adid)) {//quitad
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_close");
                finish();
            }
        } else if (id == ResourceProxy.getResource(this, "id", "iv_cha")) {
            LogUtil.d(TAG, "onClick close =" + adid);
            if ("5".equals(adid) || "7".equals(adid)) {//quitad
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_close");
            } else {
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_close");
            }
            if ("5".equals(adid) || "7".equals(adid)) {//quitad
                finish();
            } else {
                if (mLisener != null) {
                    mLisener.onFinished(true, "MSG_USER_CLOSE_POP");
                    finish();
                }
            }
        } else if (id == ResourceProxy.getResource(this, "id", "btn_close_quit")) {
            LogUtil.d(TAG, "btn_close_quit close =" + adid);
            AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_close");
            if (mLisener != null) {
                mLisener.onFinished(true, "MSG_USER_OPEN_POP");
            }
            finish();
        }
    }

    /**
     * An inner class, so it holds a reference to the enclosing activity. It lists one grid cell
     * per parsed app; getItem and getItemId both return the position.
     */
    public class AppsGridAdapter extends BaseAdapter {

        public final List<AdvertiseAppInfo> mItems;
        public Context mContext;

        public AppsGridAdapter(final Context context, final List<AdvertiseAppInfo> items) {
            mItems = items;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid passes one in, and inflates the layout by
            // resource name only when there is none.
            if (null == convertView) {
                convertView = View.inflate(mContext, ResourceProxy.getResource(mContext, "layout", "introduce_one_key_download_grid_item"), null);
            }

            final TextView name = (TextView) convertView.findViewById(ResourceProxy.getResource(mContext, "id", "category_label"));
            final ImageView icon = (ImageView) convertView.findViewById(ResourceProxy.getResource(mContext, "id", "category_icon"));
            final AdvertiseAppInfo item = mItems.get(position);
            // An icon load starts only for a non-empty address, and surrounding spaces are trimmed
            // off first.
            if (!TextUtils.isEmpty(item.getIconAddr())) {
                // The icon is drawn with corner radius 5. A failed load leaves just this row without
                // an icon. A cancelled one only means the row's view was bound again.
                ImageLoaderHelper.INIT.displayRounded(item.getIconAddr().trim(), icon, 5, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        icon.setImageDrawable(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }

            name.setText(item.mGameName);

            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }
    }
}
