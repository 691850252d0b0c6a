/*
 * Writes one channel and optional extra info into a single APK, either in place or into a copy.
 */
package com.meituan.android.walle.commands;

import com.meituan.android.walle.ChannelWriter;
import com.meituan.android.walle.SignatureNotFoundException;
import com.meituan.android.walle.utils.CommaSeparatedKeyValueConverter;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.Parameter;
import converter.types.FileConverter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

@Parameters(commandDescription = "put channel info into apk")
public class PutCommand implements IWalleCommand {

    @Parameter(names = {"-c", "--channel"}, description = "single channel, eg: -c meituan")
    public String channel;

    @Parameter(names = {"-e", "--extraInfo"}, description = "Comma-separated list of key=value info, eg: -e time=1,type=android", converter = CommaSeparatedKeyValueConverter.class)
    public Map<String, String> extraInfo;

    @Parameter(arity = 2, required = true, description = "inputFile [outputFile]", converter = FileConverter.class)
    public List<File> files;

    @Override
    public void parse() {
        File input = files.get(0);
        File output;
        // Without an output argument the copy goes beside the input, named from its base name and
        // the channel. For example, app.apk with -c meituan gives app_meituan.apk.
        if (files.size() == 2) {
            output = files.get(1);
        } else {
            String baseName = FilenameUtils.getBaseName(input.getName());
            String extension = FilenameUtils.getExtension(input.getName());
            String outputFileName = baseName + "_" + channel + "." + extension;
            output = new File(input.getParent(), outputFileName);
        }

        // When output equals input, the channel is written into that file in place. Otherwise the
        // input is copied first so it stays untouched. In both cases copy or signature errors are
        // printed, not thrown.
        if (input.equals(output)) {
            try {
                ChannelWriter.put(output, channel, extraInfo);
            } catch (IOException | SignatureNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                FileUtils.copyFile(input, output);
                ChannelWriter.put(output, channel, extraInfo);
            } catch (IOException | SignatureNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
