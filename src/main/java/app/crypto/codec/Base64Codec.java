/*
 * Standard Base64 with the '+' and '/' alphabet and '=' padding. Both lookup tables are built once
 * in the static block. encode packs every three bytes into four characters. decode strips
 * whitespace, checks each group of four and returns null for input it cannot decode exactly.
 */
package app.crypto.codec;

public final class Base64Codec {
    /**
     * Indexed by character code below 128; -1 marks characters outside the alphabet.
     */
    public static final byte[] decodeTable = new byte[128];
    public static final char[] encodeTable = new char[64];

    static {
        for (int i = 0; i < 128; ++i) {
            decodeTable[i] = -1;
        }
        // Maps 'A'-'Z' to 0-25, 'a'-'z' to 26-51 and '0'-'9' to 52-61.
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static boolean isBase64Char(char c) {
        // The c < 128 test must come first so the table index stays in range.
        return (c < 128) && (decodeTable[c] != -1);
    }

    public static String encode(byte[] aBytes) {
        if (aBytes == null) {
            return null;
        }

        // Example: 5 bytes are 40 bits, which gives one full 24-bit group and 16 bits left over,
        // so the output has 8 characters.
        int numberBits = aBytes.length << 3;

        if (numberBits == 0) {
            return "";
        }

        // Despite the name, this is the count of full three-byte groups.
        int nrBytes = numberBits / 24;
        int remainderBits = numberBits % 24;
        char[] encodedStr;

        if (remainderBits != 0) {
            encodedStr = new char[4 * (nrBytes + 1)];
        } else {
            encodedStr = new char[4 * nrBytes];
        }

        int i = 0;
        byte byte0;
        byte byte1;
        byte byte2;
        byte byte3;
        byte byte4;

        byte tmp0;
        byte tmp1;
        byte tmp2;

        for (int j = 0; j < nrBytes; j++) {
            byte0 = aBytes[(i++)];
            byte1 = aBytes[(i++)];
            byte2 = aBytes[(i++)];

            // byte3 keeps the low 4 bits of byte1 and byte4 the low 2 bits of byte0, for the next
            // character.
            byte3 = (byte) (byte1 & 0xF);
            byte4 = (byte) (byte0 & 0x3);

            // Java shifts a negative byte with sign extension, so the XOR clears the copied sign
            // bits. For 0x80 it gives 0x20, the same as an unsigned shift.
            if ((byte0 & 0xFFFFFF80) == 0) {
                tmp0 = (byte) (byte0 >> 2);
            } else {
                tmp0 = (byte) (byte0 >> 2 ^ 0xC0);
            }
            if ((byte1 & 0xFFFFFF80) == 0) {
                tmp1 = (byte) (byte1 >> 4);
            } else {
                tmp1 = (byte) (byte1 >> 4 ^ 0xF0);
            }
            if ((byte2 & 0xFFFFFF80) == 0) {
                tmp2 = (byte) (byte2 >> 6);
            } else {
                tmp2 = (byte) (byte2 >> 6 ^ 0xFC);
            }

            encodedStr[(j * 4 + 0)] = encodeTable[tmp0];
            // Each output character takes 6 bits, so a bit group split across bytes is joined here
            // from two sources.
            encodedStr[(j * 4 + 1)] = encodeTable[(tmp1 | byte4 << 4)];
            encodedStr[(j * 4 + 2)] = encodeTable[(tmp2 | byte3 << 2)];
            encodedStr[(j * 4 + 3)] = encodeTable[(byte2 & 0x3F)];
        }

        int k = nrBytes * 4;

        // One leftover byte gives two characters and "==", two leftover bytes give three and "=";
        // for example, "M" (0x4D) encodes as "TQ==".
        if (remainderBits == 8) {
            byte0 = aBytes[(i++)];

            byte4 = (byte) (byte0 & 0x3);

            if ((byte0 & 0xFFFFFF80) == 0) {
                tmp0 = (byte) (byte0 >> 2);
            } else {
                tmp0 = (byte) (byte0 >> 2 ^ 0xC0);
            }

            encodedStr[k] = encodeTable[tmp0];
            encodedStr[(k + 1)] = encodeTable[(byte4 << 4)];
            encodedStr[(k + 2)] = '=';
            encodedStr[(k + 3)] = '=';
        } else if (remainderBits == 16) {
            byte0 = aBytes[(i++)];
            byte1 = aBytes[(i++)];

            byte3 = (byte) (byte1 & 0xF);
            byte4 = (byte) (byte0 & 0x3);

            if ((byte0 & 0xFFFFFF80) == 0) {
                tmp0 = (byte) (byte0 >> 2);
            } else {
                tmp0 = (byte) (byte0 >> 2 ^ 0xC0);
            }
            if ((byte1 & 0xFFFFFF80) == 0) {
                tmp1 = (byte) (byte1 >> 4);
            } else {
                tmp1 = (byte) (byte1 >> 4 ^ 0xF0);
            }

            encodedStr[k] = encodeTable[tmp0];
            encodedStr[(k + 1)] = encodeTable[(tmp1 | byte4 << 4)];
            encodedStr[(k + 2)] = encodeTable[(byte3 << 2)];
            encodedStr[(k + 3)] = '=';
        }

        return new String(encodedStr);
    }

    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }

        char[] sArr = s.toCharArray();
        // Whitespace is removed from the copied array, so the caller's string is unchanged.
        int sLen = stripWhitespace(sArr);

        // A length that is not a multiple of four returns null; an empty or all-whitespace string
        // gives an empty array.
        if (sLen % 4 != 0) {
            return null;
        }

        int numberQuadruple = sLen / 4;

        if (numberQuadruple == 0) {
            return new byte[0];
        }

        // Space is sized for full groups; padding in the last group means a shorter copy is
        // returned.
        byte[] decodedData = new byte[numberQuadruple * 3];
        int i = 0;

        int d1 = 0;
        int d2 = 0;

        int d3 = 0;
        int d4 = 0;

        // Every group but the last must be four alphabet characters, so '=' there returns null.
        for (int j = 0; j < numberQuadruple - 1; j++) {
            if (!(isBase64Char(sArr[(i)]))
                    || !(isBase64Char(sArr[(i + 1)]))
                    || !(isBase64Char(sArr[(i + 2)]))
                    || !(isBase64Char(sArr[(i + 3)]))) {
                return null;
            }

            d1 = decodeTable[sArr[(i++)]];
            d2 = decodeTable[sArr[(i++)]];
            d3 = decodeTable[sArr[(i++)]];
            d4 = decodeTable[sArr[(i++)]];

            decodedData[(j * 3 + 0)] = (byte) (d1 << 2 | d2 >> 4);
            // '>>' binds tighter than '&', so this reads (d3 >> 2) & 0xF.
            decodedData[(j * 3 + 1)] = (byte) ((d2 & 0xF) << 4 | d3 >> 2 & 0xF);
            decodedData[(j * 3 + 2)] = (byte) (d3 << 6 | d4);
        }

        // Even the last group needs two real characters before any padding.
        if ((!isBase64Char(sArr[(i)]))
                || (!isBase64Char(sArr[(i + 1)]))) {
            return null;
        }

        d1 = decodeTable[sArr[(i++)]];
        d2 = decodeTable[sArr[(i++)]];

        char chr3 = sArr[(i++)];
        char chr4 = sArr[(i++)];

        if ((isBase64Char(chr3))
                && (isBase64Char(chr4))) {
            d3 = decodeTable[chr3];
            d4 = decodeTable[chr4];

            decodedData[((numberQuadruple - 1) * 3 + 0)] = (byte) (d1 << 2 | d2 >> 4);
            decodedData[((numberQuadruple - 1) * 3 + 1)] = (byte) ((d2 & 0xF) << 4 | d3 >> 2 & 0xF);
            decodedData[((numberQuadruple - 1) * 3 + 2)] = (byte) (d4 | d3 << 6);

            return decodedData;
        }
        if ((isPadChar(chr3))
                && (isPadChar(chr4))) {
            // "xx==" carries one byte, and leftover bits in d2 must be zero; otherwise the input
            // is rejected.
            if ((d2 & 0xF) != 0) {
                return null;
            }

            byte[] tmp = new byte[3 * (numberQuadruple - 1) + 1];
            System.arraycopy(decodedData, 0, tmp, 0, 3 * (numberQuadruple - 1));

            tmp[(3 * (numberQuadruple - 1) + 0)] = (byte) (d1 << 2 | d2 >> 4);

            return tmp;
        }
        // "xxx=" carries two bytes, and the low 2 bits of d3 must be zero.
        if ((!(isPadChar(chr3))) && (isPadChar(chr4))) {
            d3 = decodeTable[chr3];
            if ((d3 & 0x3) != 0) {
                return null;
            }

            byte[] tmp = new byte[3 * (numberQuadruple - 1) + 2];
            System.arraycopy(decodedData, 0, tmp, 0, 3 * (numberQuadruple - 1));

            tmp[(3 * (numberQuadruple - 1) + 0)] = (byte) (d1 << 2 | d2 >> 4);
            tmp[(3 * (numberQuadruple - 1) + 1)] = (byte) ((d2 & 0xF) << 4 | d3 >> 2 & 0xF);

            return tmp;
        }
        // Any other mix, such as '=' before a data character, is rejected.
        return null;
    }

    /**
     * Moves the non-whitespace characters to the front of the array and returns their count; slots
     * after that count keep old characters.
     */
    public static int stripWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }

        int newSize = 0;
        int len = data.length;

        for (int i = 0; i < len; i++) {
            if (!(isWhitespace(data[i]))) {
                data[(newSize++)] = data[i];
            }
        }

        return newSize;
    }

    public static boolean isWhitespace(char ch) {
        // Only space, CR, LF and tab count as whitespace.
        return (ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t');
    }

    public static boolean isPadChar(char ch) {
        return ch == '=';
    }
}
