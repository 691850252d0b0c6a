/*
 * Main-thread step of a captcha load: passes the URL, view and listener of the originating
 * CaptchaImageTask to the shared image loader.
 */
package app.registration;

import com.lenovo.game.utility.LogUtil;

import app.floatball.ImageLoaderHelper;

// Displays bitmap in the UI thread
class CaptchaImageDisplayTask implements Runnable {
    private final CaptchaImageTask task;
    private final String url;
    CaptchaImageDisplayTask(CaptchaImageTask task, String url){
        this.task = task;
        this.url = url;
    }

    @Override
    public void run() {
        ImageLoaderHelper.INIT.displayImage(url,task.view,task.listener);
        LogUtil.d("getVerfyImageCode", "url=" + url);
    }
}
