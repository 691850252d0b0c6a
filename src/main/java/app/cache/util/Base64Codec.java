/*
 * Encodes bytes as standard Base64 text with '=' padding and decodes such text back, using two
 * lookup tables built once in static initializers. decode strips spaces, tabs, CR and LF in place
 * and then requires a multiple of four characters. It decodes each full quadruple and accepts
 * padding only in the last one. Malformed input makes decode return null instead of throwing, and
 * null input gives null in both directions.
 */
package app.cache.util;

/*
 * Base64 编码/解码
 */
public final class Base64Codec {

    /**
     * 解码表
     */
    public static final byte[] decodeTable;

    static {
        decodeTable = new byte[128];
        for (int ix = 0; ix < 128; ix++) {
            // Each entry starts as 0xff, which is -1 as a byte and marks characters outside the
            // alphabet; isBase64Char tests for that -1.
            decodeTable[ix] = (byte) 0xff;

        }
        // A-Z map to 0-25, a-z to 26-51 and 0-9 to 52-61, so for example 'Q' decodes to 16;
        // encodeTable below is the exact inverse.
        for (int ix = 'Z'; ix >= 'A'; ix--) {
            decodeTable[ix] = (byte) (ix - 'A');

        }
        for (int ix = 'z'; ix >= 'a'; ix--) {
            decodeTable[ix] = (byte) (ix - 'a' + 26);

        }
        for (int ix = '9'; ix >= '0'; ix--) {
            decodeTable[ix] = (byte) (ix - '0' + 52);

        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    /**
     * encode table.
     */
    public static final char[] encodeTable;

    static {
        encodeTable = new char[64];
        for (int ix = 0; ix <= 25; ix++) {
            encodeTable[ix] = (char) ('A' + ix);

        }
        for (int ix = 26, iy = 0; ix <= 51; ix++, iy++) {

            encodeTable[ix] = (char) ('a' + iy);

        }
        for (int ix = 52, iy = 0; ix <= 61; ix++, iy++) {
            encodeTable[ix] = (char) ('0' + iy);

        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * 是否是BASE64 字符
     */
    public static boolean isBase64Char(final char inByte) {
        // The < 128 test keeps non-ASCII characters from indexing past the 128-entry table.
        return inByte < 128 && decodeTable[inByte] != -1;
    }

    /**
     * encode
     */
    public static String encode(final byte[] array) {
        if (array == null) {
            return null;
        }
        final int bitxlen = array.length * 8;
        if (bitxlen == 0) {
            return "";
        }
        // appcount is the bits left after whole 3-byte groups (0, 8 or 16), and any remainder
        // needs one more 4-character block; for example 5 bytes give 40 bits, appcount 16 and 8
        // characters.
        final int appcount = bitxlen % 24;
        final int charlen = (bitxlen / 24) * 4 + (appcount != 0 ? 4 : 0);
        final char[] result = new char[charlen];
        int resultx = 0;
        int arrayx = 0;
        int bitx = 0;
        int byx1 = 0;
        int byx2 = 0;
        int byx3 = 0;
        int carry1 = 0;
        int carry2 = 0;
        int carry3 = 0;
        while (bitx < bitxlen / 24) {
            byx1 = array[arrayx++];
            byx2 = array[arrayx++];
            byx3 = array[arrayx++];
            // Bytes arrive sign-extended, so for negative values the XOR clears the copied sign
            // bits and the result is the unsigned shift; for example 0xF3 >> 2 is -4, and XOR 0xc0
            // followed by the byte cast gives 60.
            carry1 = (byx2 & ~0x7f) == 0 ? (byte) (byx2 >> 4) : (byte) (byx2 >> 4 ^ 0xf0);
            carry2 = (byx3 & ~0x7f) == 0 ? (byte) (byx3 >> 6) : (byte) (byx3 >> 6 ^ 0xfc);
            carry3 = (byx1 & ~0x7f) == 0 ? (byte) (byx1 >> 2) : (byte) (byx1 >> 2 ^ 0xc0);
            result[resultx++] = encodeTable[carry3];
            // The second index joins the low 2 bits of the first byte with the high 4 bits of the
            // second; the third joins the low 4 bits of the second with the high 2 bits of the
            // third.
            result[resultx++] = encodeTable[carry1 | (byx1 & 0x3) << 4];
            result[resultx++] = encodeTable[carry2 | (byx2 & 0xf) << 2];
            result[resultx++] = encodeTable[byx3 & 0x3f];
            bitx++;
        }
        switch (appcount) {
            // One leftover byte gives two characters and two '='; for example byte 65 gives
            // indexes 16 and 16, so the output is "QQ==".
            case 8: {
                byx1 = array[arrayx];
                carry3 = (byx1 & ~0x7f) == 0 ? (byte) (byx1 >> 2) : (byte) (byx1 >> 2 ^ 0xc0);
                carry1 = (byx1 & 0x3) << 4;
                result[resultx++] = encodeTable[carry3];
                result[resultx++] = encodeTable[carry1];
                result[resultx++] = '=';
                result[resultx++] = '=';
                break;
            }
            case 16: {
                byx1 = array[arrayx++];
                byx2 = array[arrayx];
                carry3 = (byx1 & ~0x7f) == 0 ? (byte) (byx1 >> 2) : (byte) (byx1 >> 2 ^ 0xc0);
                carry1 = (byx1 & 0x3) << 4 | (byx2 & 0xf0) >> 4;
                carry2 = (byx2 & 0x0f) << 2;
                result[resultx++] = encodeTable[carry3];
                result[resultx++] = encodeTable[carry1];
                result[resultx++] = encodeTable[carry2];
                result[resultx++] = '=';
                break;
            }
            default:
                break;
        }
        return new String(result);
    }

    /**
     * decode
     */
    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        char[] base64Data = encoded.toCharArray();
        char cdx1;
        char cdx2;
        char cdx3;
        char cdx4;
        // Compacts this fresh char array in place, so the caller's string is untouched; len counts
        // only the non-whitespace characters at the front.
        int len = removeWhitespace(base64Data);
        if (len % 4 != 0) {
            return null;
        }
        int numberQuadruple = (len / 4);
        // Input that is empty after whitespace is stripped decodes to an empty array, not null.
        if (numberQuadruple == 0)
            return new byte[0];
        byte byx1, byx2, byx3, byx4, carry4, carry3, carry2;
        // 已写入 decodedData 的字节数
        int dataIndex = 0;
        int i = 0;
        int j = 0;
        // Sized for full quadruples; a padded last quadruple is copied into a shorter array below.
        byte[] decodedData = new byte[numberQuadruple * 3];
        // Each quadruple except the last must be four alphabet characters, so an '=' anywhere
        // earlier makes decode return null.
        for (i = 0; i < numberQuadruple - 1; i++) {
            if (!isBase64Char(cdx1 = base64Data[j++])
                    || !isBase64Char(cdx2 = base64Data[j++])
                    || !isBase64Char(cdx3 = base64Data[j++])
                    || !isBase64Char(cdx4 = base64Data[j++])) {
                return null;
            }
            byx1 = decodeTable[cdx1];
            byx2 = decodeTable[cdx2];
            byx3 = decodeTable[cdx3];
            byx4 = decodeTable[cdx4];
            // Four 6-bit values (24 bits) regroup into three bytes, and the byte cast drops bits
            // shifted above bit 7.
            carry4 = (byte) (byx1 << 2 | byx2 >> 4);
            carry3 = (byte) ((byx2 & 0xf) << 4 | (byx3 >> 2 & 0xf));
            carry2 = (byte) (byx3 << 6 | byx4);
            decodedData[dataIndex++] = carry4;
            decodedData[dataIndex++] = carry3;
            decodedData[dataIndex++] = carry2;
        }
        // After the loop, i is numberQuadruple - 1 and dataIndex is i * 3, the offset of the final
        // bytes.
        if (!isBase64Char(cdx1 = base64Data[j++]) || !isBase64Char(cdx2 = base64Data[j++])) {
            return null;
        }
        byx1 = decodeTable[cdx1];
        byx2 = decodeTable[cdx2];
        cdx3 = base64Data[j++];
        cdx4 = base64Data[j++];
        if (!isBase64Char(cdx3) || !isBase64Char(cdx4)) {
            // "xx==" carries one byte, so the low 4 bits of the second value must be zero; for
            // example "QQ==" gives 16 << 2 | 16 >> 4 = 65.
            if (isPadding(cdx3) && isPadding(cdx4)) {
                if ((byx2 & 0xf) != 0) {
                    return null;
                }
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[dataIndex] = (byte) (byx1 << 2 | byx2 >> 4);
                return tmp;
            }
            // "xxx=" carries two bytes, so the low 2 bits of the third value must be zero; any
            // other mix of padding returns null.
            if (!isPadding(cdx3) && isPadding(cdx4)) {
                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                byx3 = decodeTable[cdx3];
                if ((byx3 & 0x3) != 0) {
                    return null;
                }
                tmp[dataIndex] = (byte) (byx1 << 2 | byx2 >> 4);
                tmp[dataIndex + 1] = (byte) ((byx2 & 0xf) << 4 | (byx3 >> 2 & 0xf));
                return tmp;
            }
            return null;
        } else {
            byx3 = decodeTable[cdx3];
            byx4 = decodeTable[cdx4];
            decodedData[dataIndex] = (byte) (byx1 << 2 | byx2 >> 4);
            decodedData[dataIndex + 1] = (byte) ((byx2 & 0xf) << 4 | (byx3 >> 2 & 0xf));
            decodedData[dataIndex + 2] = (byte) (byx3 << 6 | byx4);
        }
        return decodedData;
    }

    /**
     * 移除空白字符，返回剩余有效长度
     */
    public static int removeWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    /**
     * 空白字符
     */
    public static boolean isWhitespace(char octect) {
        // Only space, CR, LF and tab count as whitespace; other control characters make decode
        // fail.
        return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);
    }

    /**
     * 是 PADDING
     */
    public static boolean isPadding(char octect) {
        // 0x3d is '='.
        return (octect == 0x3d);
    }
}
