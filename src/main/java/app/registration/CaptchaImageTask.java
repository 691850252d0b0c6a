/*
 * Background step of a captcha load. It stamps the current time in milliseconds into
 * lastCaptchaTimestamp and builds the getimage URL with the source and that timestamp as "t". It
 * then posts a CaptchaImageDisplayTask to the main looper so the ImageView is updated on the UI
 * thread.
 */
package app.registration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.device.DeviceInfo2;

class CaptchaImageTask implements Runnable {
    final Context context;
    final ImageView view;
    final ImageLoadingListener listener;
    CaptchaImageTask(Context context, ImageView view, ImageLoadingListener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    @Override public void run() {
        // The same value goes out here as "t" and later as "serialKey" in requestRegisterSmsCode.
        AccountServerApi.lastCaptchaTimestamp = ""+System.currentTimeMillis();
        String url = ServerAddressResolver.getServerAddress(context, "uss")
        +"capt/1.2/getimage?source="+ DeviceInfo2.getSource(context)
                +"&t="+AccountServerApi.lastCaptchaTimestamp;
        new Handler(Looper.getMainLooper()).post(new CaptchaImageDisplayTask(this,url));
    }
}
