package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the channel info that ChannelWriter keeps in the APK Signing Block. Also runs inside the
 * app, so it uses only java.io and org.json.
 *
 * APK layout: [zip entries][APK Signing Block][central directory][end of central directory].
 * The block is: uint64 size, then pairs (uint64 length, uint32 id, value of length - 4 bytes),
 * then uint64 size again and the 16-byte magic "APK Sig Block 42". size counts everything after
 * the first size field. All numbers are little-endian.
 */
public final class ChannelReader {
    /** ID of the pair holding the channel info: UTF-8 JSON {"channel": ..., extra keys...}. */
    static final int CHANNEL_BLOCK_ID = 0x4c4e4843;
    static final String CHANNEL_KEY = "channel";

    static final int V2_SIGNATURE_ID = 0x7109871a;
    static final int V3_SIGNATURE_ID = 0xf05368c0;
    static final byte[] MAGIC = {'A', 'P', 'K', ' ', 'S', 'i', 'g', ' ', 'B', 'l', 'o', 'c', 'k', ' ', '4', '2'};
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    private ChannelReader() {
    }

    /**
     * Returns null when the APK has no signing block, no channel info or no channel in it.
     */
    public static ChannelInfo get(File apk) {
        Map<String, String> map = getMap(apk);
        if (map == null) {
            return null;
        }
        String channel = map.remove(CHANNEL_KEY);
        return channel == null ? null : new ChannelInfo(channel, map);
    }

    /**
     * All channel info written into the APK, the channel under the key "channel"; null when
     * there is none or the file cannot be read.
     */
    public static Map<String, String> getMap(File apk) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apk, "r");
            byte[] value = readBlock(file).pairs.get(CHANNEL_BLOCK_ID);
            if (value == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(value, "UTF-8"));
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Where the signing block sits and its pairs in file order. */
    static final class Block {
        long start;
        long centralDirOffset;
        long eocdOffset;
        Map<Integer, byte[]> pairs = new LinkedHashMap<Integer, byte[]>();
    }

    static Block readBlock(RandomAccessFile file) throws IOException, SignatureNotFoundException {
        Block block = new Block();
        // The end record is the last 22 bytes plus a comment of up to 65535 bytes; its comment
        // length must reach exactly to the end of the file.
        long length = file.length();
        int tailSize = (int) Math.min(length, EOCD_SIZE + 0xffff);
        byte[] tail = new byte[tailSize];
        file.seek(length - tailSize);
        file.readFully(tail);
        int eocd = -1;
        for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
            if (getInt(tail, i) == EOCD_SIGNATURE && getShort(tail, i + 20) == tailSize - EOCD_SIZE - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new IOException("not a zip file: no end of central directory");
        }
        block.eocdOffset = length - tailSize + eocd;
        block.centralDirOffset = getInt(tail, eocd + 16) & 0xffffffffL;

        if (block.centralDirOffset < 32 || block.centralDirOffset > block.eocdOffset) {
            throw new SignatureNotFoundException("no APK Signing Block");
        }
        byte[] footer = new byte[24];
        file.seek(block.centralDirOffset - 24);
        file.readFully(footer);
        for (int i = 0; i < 16; i++) {
            if (footer[8 + i] != MAGIC[i]) {
                throw new SignatureNotFoundException("no APK Signing Block");
            }
        }
        long size = getLong(footer, 0);
        block.start = block.centralDirOffset - size - 8;
        if (size < 24 || block.start < 0 || size > Integer.MAX_VALUE) {
            throw new SignatureNotFoundException("bad APK Signing Block size " + size);
        }
        byte[] data = new byte[(int) size + 8];
        file.seek(block.start);
        file.readFully(data);
        if (getLong(data, 0) != size) {
            throw new SignatureNotFoundException("APK Signing Block sizes differ");
        }
        int pos = 8;
        int end = data.length - 24;
        while (pos < end) {
            long pairLength = getLong(data, pos);
            if (pairLength < 4 || pairLength > end - pos - 8) {
                throw new SignatureNotFoundException("bad pair in APK Signing Block");
            }
            int id = getInt(data, pos + 8);
            byte[] value = new byte[(int) pairLength - 4];
            System.arraycopy(data, pos + 12, value, 0, value.length);
            block.pairs.put(id, value);
            pos += 8 + (int) pairLength;
        }
        if (!block.pairs.containsKey(V2_SIGNATURE_ID) && !block.pairs.containsKey(V3_SIGNATURE_ID)) {
            throw new SignatureNotFoundException("no v2 or v3 signature in APK Signing Block");
        }
        return block;
    }

    private static int getShort(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    static int getInt(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }

    private static long getLong(byte[] b, int i) {
        return (getInt(b, i) & 0xffffffffL) | (long) getInt(b, i + 4) << 32;
    }
}
