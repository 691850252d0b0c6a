/*
 * Produces channel APKs in a batch from a JSON WalleConfig. For each channel entry it copies the
 * input APK into the output directory, naming the copy from the APK's base name and the channel
 * alias or name. It then writes the channel and extra info into the copy through ChannelWriter.
 * Each channel's extra info is merged with the config defaults according to the default-extra-info
 * strategy. Without a config file nothing is produced.
 */
package com.meituan.android.walle.commands;

import com.google.gson.Gson;
import com.meituan.android.walle.ChannelWriter;
import com.meituan.android.walle.SignatureNotFoundException;
import com.meituan.android.walle.WalleConfig;
import com.meituan.android.walle.utils.Util;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.Parameter;
import converter.types.FileConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

@Parameters(commandDescription = "channel apk batch production")
public class Batch2Command implements IWalleCommand {

    @Parameter(names = {"-f", "--configFile"}, description = "config file (json)")
    public File configFile;

    @Parameter(arity = 2, required = true, description = "inputFile [outputDirectory]", converter = FileConverter.class)
    public List<File> files;

    @Override
    public void parse() {
        File input = files.get(0);
        File outDir;
        // A second argument names the output directory, which is created if absent; on Windows
        // double quotes are stripped from its last name part. Otherwise the copies go beside the
        // input APK.
        if (files.size() == 2) {
            outDir = Util.removeDirInvalidChar(files.get(1));
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
        } else {
            outDir = input.getParentFile();
        }

        if (configFile != null) {
            Gson gson = new Gson();
            // A failure reading or parsing the config is printed and ends the batch. Copy and
            // signature errors for a single channel are caught inside generateChannelApk, so the
            // loop goes on to the next channel.
            try {
                WalleConfig walleConfig = gson.fromJson(new InputStreamReader(new FileInputStream(configFile), "UTF-8"), WalleConfig.class);
                Map<String, String> defaultExtraInfo = walleConfig.getDefaultExtraInfo();
                for (WalleConfig.ChannelInfo channelInfo : walleConfig.getChannelInfoList()) {
                    Map<String, String> extraInfo = channelInfo.getExtraInfo();
                    // "ifNone" uses the defaults only when the channel has no extra info of its
                    // own. "always" merges both into a new map with channel values winning on
                    // shared keys, e.g. defaults {a=1,b=2} and channel {b=3} give {a=1,b=3}. Any
                    // other strategy keeps the channel's own map.
                    if (!channelInfo.isExcludeDefaultExtraInfo()) {
                        switch (walleConfig.getDefaultExtraInfoStrategy()) {
                            case "ifNone":
                                if (extraInfo == null) {
                                    extraInfo = defaultExtraInfo;
                                }
                                break;
                            case "always":
                                Map<String, String> copy = new HashMap<>();
                                if (defaultExtraInfo != null) {
                                    copy.putAll(defaultExtraInfo);
                                }
                                if (extraInfo != null) {
                                    copy.putAll(extraInfo);
                                }
                                extraInfo = copy;
                                break;
                            default:
                                break;
                        }
                    }
                    generateChannelApk(input, outDir, channelInfo.getChannel(), channelInfo.getAlias(), extraInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 生成渠道包
     *
     * @param inputFile 输入APK
     * @param outputDir 输出目录
     * @param channel   渠道描述
     * @param alias     渠道别名。如果渠道包文件名不想与渠道描述一致，可在本字段描述
     * @param extraInfo 待写入的额外信息
     */
    private void generateChannelApk(File inputFile, File outputDir, String channel, String alias, Map<String, String> extraInfo) {
        // The alias only changes the file name; the value written into the APK is always the
        // channel. For input game.apk and alias vip the output is game_vip.apk.
        String channelName = alias == null ? channel : alias;
        String baseName = FilenameUtils.getBaseName(inputFile.getName());
        String extension = FilenameUtils.getExtension(inputFile.getName());
        String outputFileName = baseName + "_" + channelName + "." + extension;
        File outputFile = new File(outputDir, outputFileName);
        try {
            FileUtils.copyFile(inputFile, outputFile);
            ChannelWriter.put(outputFile, channel, extraInfo);
        } catch (IOException | SignatureNotFoundException e) {
            e.printStackTrace();
        }
    }
}
