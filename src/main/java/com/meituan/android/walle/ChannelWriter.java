package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes channel info as one ID-value pair into the APK Signing Block (see ChannelReader for the
 * layout). The v2/v3 signatures cover the zip entries, the central directory and the end record
 * with its central-directory offset taken as the block start, but not the block itself; so
 * rewriting the block and moving that offset keeps the APK verifiable.
 */
public final class ChannelWriter {

    private ChannelWriter() {
    }

    /**
     * Replaces any channel info in the APK with the channel (may be null) and the extra info
     * (may be null). The channel wins over an extra key named "channel".
     */
    public static void put(File apk, String channel, Map<String, String> extraInfo) throws IOException, SignatureNotFoundException {
        Map<String, String> map = new HashMap<String, String>();
        if (extraInfo != null) {
            map.putAll(extraInfo);
        }
        if (channel != null) {
            map.put(ChannelReader.CHANNEL_KEY, channel);
        }
        write(apk, new JSONObject(map).toString().getBytes("UTF-8"));
    }

    /**
     * Removes the channel info; the APK is then byte for byte what it was before put.
     */
    public static void remove(File apk) throws IOException, SignatureNotFoundException {
        write(apk, null);
    }

    private static void write(File apk, byte[] value) throws IOException, SignatureNotFoundException {
        RandomAccessFile file = new RandomAccessFile(apk, "rw");
        try {
            ChannelReader.Block block = ChannelReader.readBlock(file);
            if (value == null) {
                block.pairs.remove(ChannelReader.CHANNEL_BLOCK_ID);
            } else {
                block.pairs.put(ChannelReader.CHANNEL_BLOCK_ID, value);
            }

            ByteArrayOutputStream pairs = new ByteArrayOutputStream();
            for (Map.Entry<Integer, byte[]> pair : block.pairs.entrySet()) {
                writeLong(pairs, pair.getValue().length + 4);
                writeInt(pairs, pair.getKey());
                pairs.write(pair.getValue());
            }
            long size = pairs.size() + 24;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeLong(out, size);
            pairs.writeTo(out);
            writeLong(out, size);
            out.write(ChannelReader.MAGIC);

            // Central directory and end record, with the end record's central-directory offset
            // moved to where the central directory now starts.
            byte[] tail = new byte[(int) (file.length() - block.centralDirOffset)];
            file.seek(block.centralDirOffset);
            file.readFully(tail);
            long centralDirOffset = block.start + out.size();
            int offsetField = (int) (block.eocdOffset - block.centralDirOffset) + 16;
            for (int i = 0; i < 4; i++) {
                tail[offsetField + i] = (byte) (centralDirOffset >>> (8 * i));
            }

            file.seek(block.start);
            file.write(out.toByteArray());
            file.write(tail);
            file.setLength(file.getFilePointer());
        } finally {
            file.close();
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) {
            out.write(v >>> (8 * i));
        }
    }

    private static void writeLong(ByteArrayOutputStream out, long v) {
        writeInt(out, (int) v);
        writeInt(out, (int) (v >>> 32));
    }
}
