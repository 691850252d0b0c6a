package com.meituan.android.walle.commands;

import com.meituan.android.walle.ChannelWriter;
import com.meituan.android.walle.SignatureNotFoundException;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import converter.types.FileConverter;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Removes the channel info from each APK in place.
 */
@Parameters(commandDescription = "remove channel info from apk")
public class RemoveCommand implements IWalleCommand {

    @Parameter(required = true, description = "file1 file2 file3 ...", converter = FileConverter.class)
    public List<File> files;

    @Override
    public void parse() {
        for (File file : files) {
            // An error on one file is printed and the next file is still processed.
            try {
                ChannelWriter.remove(file);
            } catch (IOException | SignatureNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
