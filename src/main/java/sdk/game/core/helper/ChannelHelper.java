package sdk.game.core.helper;

import android.content.Context;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;
import java.util.Map;

/**
 * 读取渠道工具写进 APK 签名块的渠道信息
 */
public class ChannelHelper {

    public static File apkFile(Context context) {
        return new File(context.getApplicationInfo().sourceDir);
    }

    /**
     * The channel, or null when the APK carries none.
     */
    public static String getChannel(Context context) {
        ChannelInfo info = ChannelReader.get(apkFile(context));
        return info == null ? null : info.getChannel();
    }

    /**
     * One value the tool wrote, the channel itself under "channel"; null when absent.
     */
    public static String getChannelExtra(Context context, String key) {
        Map<String, String> map = ChannelReader.getMap(apkFile(context));
        return map == null ? null : map.get(key);
    }
}
