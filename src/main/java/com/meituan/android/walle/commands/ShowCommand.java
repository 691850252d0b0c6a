/*
 * Subcommand that reads each given APK's channel info with ChannelReader.get and prints one line
 * per file, marking a file without channel info as having no channel.
 */
package com.meituan.android.walle.commands;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import converter.types.FileConverter;

import java.io.File;
import java.util.List;

/**
 * Prints the channel info of each APK, one line per file.
 */
@Parameters(commandDescription = "show channel info of apk")
public class ShowCommand implements IWalleCommand {

    /**
     * Each positional argument becomes a File, and at least one is required.
     */
    @Parameter(required = true, description = "file1 file2 file3 ...", converter = FileConverter.class)
    public List<File> files;

    @Override
    public void parse() {
        for (File file : files) {
            // For example: /tmp/app_meituan.apk : channel=meituan, extraInfo={time=1}
            ChannelInfo info = ChannelReader.get(file);
            // A null result covers every failure of get: an unreadable file, no signing block, no
            // channel pair or no channel key. None of these stops the loop.
            if (info == null) {
                System.out.println(file.getAbsolutePath() + " : no channel");
            } else {
                // extraInfo no longer holds the channel key, because get removed it from the map.
                System.out.println(file.getAbsolutePath() + " : channel=" + info.getChannel() + ", extraInfo=" + info.getExtraInfo());
            }
        }
    }
}
