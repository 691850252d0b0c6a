package com.meituan.android.walle.commands;

import com.meituan.android.walle.ChannelWriter;
import com.meituan.android.walle.SignatureNotFoundException;
import com.meituan.android.walle.utils.CommaSeparatedKeyValueConverter;
import com.meituan.android.walle.utils.Util;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import converter.types.FileConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Produces one channel APK per channel given with -c and per line of the -f file, all with the
 * same extra info.
 */
@Parameters(commandDescription = "channel apk batch production from a channel list")
public class BatchCommand implements IWalleCommand {

    @Parameter(names = {"-c", "--channelList"}, description = "Comma-separated list of channel, eg: -c meituan,xiaomi")
    public List<String> channelList;

    @Parameter(names = {"-f", "--channelFile"}, description = "channel file, one channel per line")
    public File channelFile;

    @Parameter(names = {"-e", "--extraInfo"}, description = "Comma-separated list of key=value info, eg: -e time=1,type=android", converter = CommaSeparatedKeyValueConverter.class)
    public Map<String, String> extraInfo;

    @Parameter(arity = 2, required = true, description = "inputFile [outputDirectory]", converter = FileConverter.class)
    public List<File> files;

    @Override
    public void parse() {
        // The first file is the input APK. An optional second file is the output directory, as
        // in batch2.
        File input = files.get(0);
        File outDir;
        if (files.size() == 2) {
            outDir = Util.removeDirInvalidChar(files.get(1));
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
        } else {
            outDir = input.getParentFile();
        }

        List<String> channels = new ArrayList<>();
        if (channelList != null) {
            channels.addAll(channelList);
        }
        if (channelFile != null) {
            try {
                // Blank lines are skipped; other lines are taken as they are, trimmed.
                for (String line : FileUtils.readLines(channelFile, "UTF-8")) {
                    if (!line.trim().isEmpty()) {
                        channels.add(line.trim());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        for (String channel : channels) {
            generateChannelApk(input, outDir, channel);
        }
    }

    /**
     * Writes input copied to outputDir/<base>_<channel>.<ext> with the channel. An error is
     * printed and the next channel still runs.
     */
    private void generateChannelApk(File inputFile, File outputDir, String channel) {
        String baseName = FilenameUtils.getBaseName(inputFile.getName());
        String extension = FilenameUtils.getExtension(inputFile.getName());
        File outputFile = new File(outputDir, baseName + "_" + channel + "." + extension);
        try {
            FileUtils.copyFile(inputFile, outputFile);
            ChannelWriter.put(outputFile, channel, extraInfo);
        } catch (IOException | SignatureNotFoundException e) {
            e.printStackTrace();
        }
    }
}
