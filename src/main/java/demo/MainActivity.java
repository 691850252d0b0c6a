/*
 * Hosts the game and feeds JSBridge. onCreate publishes this activity through JSBridge's static
 * fields, and the SDK helper and splash dialog through its own static fields. After that, two
 * receivers push battery and network changes into PhoneUtils and on to JS. Pause and resume are
 * passed on to JSBridge, and onDestroy unregisters both receivers and closes the splash.
 * mSplashDialog and chiTuSdkUtils are null until onCreate has run.
 */
package demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Hosts the game: the game's JS talks to JSBridge, which reaches this activity through its static
 * fields. The loading screen stays over the game until JS hides it.
 */
public class MainActivity extends Activity {

    public static SplashDialog mSplashDialog;
    public static ChiTuSdkUtils chiTuSdkUtils;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_LEVEL counts up to EXTRA_SCALE, so JS gets both and can work out a percent,
            // e.g. 45 of 100. The defaults 0 and 100 apply when the intent carries neither.
            PhoneUtils.batteryValue = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            PhoneUtils.batteryMax = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            JSBridge.upDataBattery(PhoneUtils.batteryValue, PhoneUtils.batteryMax);
        }
    };

    private final BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetWorkType();
            JSBridge.upDataNetWork(PhoneUtils.netWorkType);
        }
    };

    /**
     * The active network's ConnectivityManager type (TYPE_MOBILE 0, TYPE_WIFI 1, ...), -1 when offline.
     */
    private void updateNetWorkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as offline, -1.
        PhoneUtils.netWorkType = info != null && info.isConnected() ? info.getType() : -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSBridge.mMainActivity = this;
        JSBridge.mContext = this;
        chiTuSdkUtils = new ChiTuSdkUtils(this, this, savedInstanceState);
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.show();
        // Reading the network state before registering gives PhoneUtils.netWorkType a value before
        // the first broadcast arrives.
        updateNetWorkType();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level as soon as it
        // is registered.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(netWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        JSBridge.AppOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JSBridge.AppOnResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(netWorkReceiver);
        // The dialog belongs to this activity's window, so it is dismissed before super.onDestroy
        // runs.
        mSplashDialog.dismissSplash();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default handling never finishes the activity; the
        // SDK helper gets the key instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            chiTuSdkUtils.onKeyDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to read the package info gives an empty string, not an exception.
            return "";
        }
    }
}
