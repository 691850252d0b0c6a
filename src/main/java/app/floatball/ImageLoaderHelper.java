/*
 * Wraps the Universal Image Loader singleton. init configures it, and the display methods load a
 * URL into an ImageView, either plainly or with rounded corners. init has to run before any
 * display call, because the library refuses to display images before it is configured.
 */
package app.floatball;

import android.content.Context;
import android.widget.ImageView;

import com.lenovo.game.utility.SDKUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public enum ImageLoaderHelper {
    /**
     * 枚举
     */
    INIT;

    public void init(Context context){
        // Runs loader threads below normal priority and serves the newest request first (LIFO). It
        // keeps one size per image in memory, names disk cache files by MD5 and downloads through
        // SslImageDownloader.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new SslImageDownloader(context))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    public void displayImage(String imgUrl, ImageView imageView, ImageLoadingListener listener){
        // Uses the default display options from the configuration, with no rounding.
        ImageLoader.getInstance().displayImage(imgUrl,imageView,listener);
    }

    public void displayRounded(String imgUrl, ImageView imageView,int cornerRadiusDp,ImageLoadingListener listener){
        // The radius is given in dp and is converted to pixels with the view's own context, and
        // new options are built on every call.
        DisplayImageOptions options = buildRoundedOptions(SDKUtility.dp2px(imageView.getContext(),cornerRadiusDp));

        ImageLoader.getInstance().displayImage(imgUrl,imageView,options,listener);
    }

    /**
     * cornerRadius is in pixels. Images are cached in memory and on disk, turned according to
     * their EXIF data, and drawn with rounded corners.
     */
    public DisplayImageOptions buildRoundedOptions(int cornerRadius){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();
        return options;
    }

}
