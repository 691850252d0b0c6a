/*
 * Reads a distribution channel string for the installed APK from three sources in turn, returning
 * the first non-empty one or "" when all fail. getV1Channel scans the last bytes of the APK file
 * for a fixed tag and takes the text after it, getV2Channel asks ChannelHelper for a channel or a
 * "channel" extra, and getV3Channel reads channel info with ChannelReader. A separate helper reads
 * a value from the application's manifest meta-data.
 */
package com.lenovo.telsanix.uitils;

import com.lenovo.game.utility.LogUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import sdk.game.core.helper.ChannelHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Utility {
    public static final String CHANNEL_TAG = ".LCdohko_";
    public static final int TAG_MAX_LENGTH = 64;
    public static final String TAG = "Utility";
    public static final String GAME_APPID = "lenovo.open.appid";

    /**
     * 获取渠道
     */
    public static String getChannelString(Context context) {
        LogUtil.d("childChannel-----getChannelString---");
        // The order sets precedence: a v1 tag in the file wins even when ChannelHelper or
        // ChannelReader also hold a channel.
        String childChannel = getV1Channel(context);
        if (!TextUtils.isEmpty(childChannel)) {
            LogUtil.d("childChannel-----v1Channel = " + childChannel);
        } else {
            childChannel = getV2Channel(context);
            if (!TextUtils.isEmpty(childChannel)) {
                LogUtil.d("childChannel-----v2Channel = " + childChannel);
            } else {
                childChannel = getV3Channel(context);
                if (!TextUtils.isEmpty(childChannel)) {
                    LogUtil.d("childChannel-----v3Channel = " + childChannel);
                } else {
                    childChannel = "";
                }
            }
        }
        return childChannel;
    }

    public static String getLenovoMetaData(String dataName, Context context) {
        String str = null;
        try {
            // 获取该应用的AndroidManifest.xml的内容对象
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Returns null when there is no meta-data bundle, the key is absent or the lookup
            // fails; values that are not strings come back through toString, so an integer 100
            // gives "100".
            if ((metaData != null) && (metaData.get(dataName) != null)) {
                // 获取返回的键值
                str = metaData.get(dataName).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 获取不到
            LogUtil.i(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {
        }
        return str;
    }


    /**
     * 获取此方法兼容v1
     */
    public static String getV1Channel(Context context) {
        String channelStr = null;
        RandomAccessFile accessFile = null;
        String pName = null;
        String apkSourceDir = null;
        try {
            pName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            apkSourceDir = pm.getPackageInfo(pName, 0).applicationInfo.publicSourceDir;
            byte[] buffer = new byte[TAG_MAX_LENGTH];
            accessFile = new RandomAccessFile(apkSourceDir, "r");
            long fileSize = accessFile.length();
            // Files of 64 bytes or less are skipped. The loop starts 9 bytes before the end, the
            // length of CHANNEL_TAG, and steps back one byte at a time to fileSize - 63, which
            // tries 55 offsets.
            if (fileSize > TAG_MAX_LENGTH) {
                for (long off = fileSize - 9; off > fileSize - TAG_MAX_LENGTH; --off) {
                    accessFile.seek(off);
                    // Inside this loop the bytes left from off to the end of the file are always
                    // fewer than 64, so readLength is that remainder; for example, off = fileSize
                    // - 20 reads 20 bytes.
                    int readLength = (int) Math.min(TAG_MAX_LENGTH, fileSize - off);
                    accessFile.read(buffer, 0, readLength);
                    // The buffer is reused, so only the first readLength characters come from this read.
                    // The substring below cuts at readLength to drop leftovers from earlier reads.
                    String str = new String(buffer);
                    if (str.startsWith(CHANNEL_TAG)) {
                        // Index 9 skips the tag itself, so the channel is the text from just after
                        // the tag to the end of the file.
                        channelStr = str.substring(9, readLength);
                        return channelStr;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        } catch (FileNotFoundException e) {
            //ignore
        } catch (IOException e) {
            //ignore
        } finally {
            // The file is closed on every path, including the early return from inside the loop.
            try {
                if (accessFile != null) {
                    accessFile.close();
                }
            } catch (Exception e) {
            }
        }
        return channelStr;
    }

    /**
     * 获取此方法兼容v2
     */
    public static String getV2Channel(Context context) {
        // Returns "" rather than null when neither lookup gives text.
        String channel = ChannelHelper.getChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            LogUtil.d("childChannel-----channeld = " + channel);
            return channel;
        }
        channel = ChannelHelper.getChannelExtra(context, "channel");
        if (!TextUtils.isEmpty(channel)) {
            LogUtil.d("childChannel-----value = " + channel);
            return channel;
        }
        return "";
    }

    /**
     * 获取此方法兼容v3, 使用美团walle读取
     */
    public static String getV3Channel(Context context) {
        String channel = "";
        ApplicationInfo appinfo;
        try {
            appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            String sourceDir = appinfo.sourceDir;
            File sourcefile = new File(sourceDir);
            // A missing source file or a null ChannelInfo leaves the result as "", and any
            // exception is printed and also yields "".
            if (sourcefile.exists()) {
                ChannelInfo channelInfo = ChannelReader.get(sourcefile);
                if (channelInfo != null) {
                    channel = channelInfo.getChannel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }


}
