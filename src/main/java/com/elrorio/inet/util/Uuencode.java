/*
 * Converts bytes to uuencoded character text and back, using a 64-character alphabet built in the
 * static block from consecutive characters starting at space. encode splits the input into lines
 * of at most 45 bytes and writes each line as a length character followed by four characters per
 * three bytes, appending the text of a system property after every line. decode reads each line's
 * length character, rebuilds that many bytes, then skips to the start of the next line. Both
 * methods depend on the tables and the strings array being filled by the static initializers
 * before they run.
 */
package com.elrorio.inet.util;

public class Uuencode implements Codec {

    /**
     * Maps a 6-bit value from 0 to 63 to its output character.
     */
    private static char[] encodeTable;
    /**
     * Inverse of encodeTable, indexed by character code below 128; codes outside the alphabet map
     * to zero.
     */
    private static byte[] decodeTable;

    public char[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        if (data.length == 0) {
            return new char[0];
        }

        // Bytes per output line, so a full line holds 60 encoded characters plus its length
        // character.
        int lineLength = 45;
        // Separator characters appended after every line, read from a system property.
        char[] encoding = System.getProperty(strings[2], "").toCharArray();

        // Each three-byte group takes four characters, and each line adds one length character
        // plus the separator; for 100 bytes that is 136 characters plus three lines' overhead,
        // matching lines of 45, 45 and 10 bytes.
        char[] result = new char[((data.length + 2) / 3) * 4 +
                                 ((data.length + lineLength - 1) / lineLength) *
                                 (encoding.length + 1)];

        int rOffset = 0;
        int dOffset = 0;
        int nextBreak = 0;

        // full lines, each prefixed with its byte count
        while (dOffset + lineLength < data.length) {
            result[rOffset++] = encodeTable[lineLength];
            nextBreak = dOffset + lineLength;
            while (dOffset < nextBreak) {
                // Three bytes split into four 6-bit values, high bits first; the masks discard the
                // sign extension of negative bytes.
                result[rOffset++] = encodeTable[(data[dOffset] >>> 2) & 0x3F];
                result[rOffset++] = encodeTable[((data[dOffset] << 4) & 0x3F) |
                                                ((data[dOffset + 1] >>> 4) & 0x0F)];
                result[rOffset++] = encodeTable[((data[dOffset + 1] << 2) & 0x3F) |
                                                ((data[dOffset + 2] >>> 6) & 0x03)];
                result[rOffset++] = encodeTable[data[dOffset + 2] & 0x3F];
                dOffset += 3;
            }
            for (int i = 0; i < encoding.length; i++) {
                result[rOffset++] = encoding[i];
            }
        }
        // last line
        result[rOffset++] = encodeTable[data.length - dOffset];
        while (dOffset + 2 < data.length) {
            result[rOffset++] = encodeTable[(data[dOffset]     >>> 2) & 0x3F];
            result[rOffset++] = encodeTable[((data[dOffset] << 4) & 0x3F) |
                                            ((data[dOffset + 1] >>> 4) & 0x0F)];
            result[rOffset++] = encodeTable[((data[dOffset + 1] << 2) & 0x3F) |
                                            ((data[dOffset + 2] >>> 6) & 0x03)];
            result[rOffset++] = encodeTable[data[dOffset + 2] & 0x3F];
            dOffset += 3;
        }
        // Two leftover bytes give three data characters, and the fourth is the zero-value
        // character.
        if (dOffset < data.length - 1) {
            result[rOffset++] = encodeTable[(data[dOffset] >>> 2) & 0x3F];
            result[rOffset++] = encodeTable[((data[dOffset] << 4) & 0x3F) |
                                            ((data[dOffset + 1] >>> 4) & 0x0F)];
            result[rOffset++] = encodeTable[(data[dOffset + 1] << 2) & 0x3F];
            result[rOffset++] = encodeTable[0];
        } else if (dOffset < data.length) {
            result[rOffset++] = encodeTable[(data[dOffset] >>> 2) & 0x3F];
            result[rOffset++] = encodeTable[(data[dOffset] << 4) & 0x3F];
            result[rOffset++] = encodeTable[0];
            result[rOffset++] = encodeTable[0];
        }
        for (int i = 0; i < encoding.length; i++) {
            result[rOffset++] = encoding[i];
        }
        // The precomputed size must equal the number of characters written; a mismatch raises an
        // Error whose message is built from the strings array.
        if (rOffset != result.length) {
            throw new Error(strings[0] + result.length +
                            strings[3] + rOffset + strings[1]);
        }

        return result;
    }

    public byte[] decode(char[] text) {
        if (text == null) {
            return null;
        }

        // Upper bound on the output size, since every three bytes need at least four characters;
        // the array is trimmed at the end.
        byte[] result = new byte[(text.length / 4) * 3];
        int tOffset = 0;
        int rOffset = 0;
        while (true) {

            if (tOffset < text.length) {
                // The line's count character gives how many bytes the line holds, so e is the
                // output offset where this line's bytes end.
                int e = decodeTable[text[tOffset++]] + rOffset;
                // Whole groups are decoded while at least three of the line's bytes remain.
                while (rOffset + 2 < e) {
                    byte d1 = decodeTable[text[tOffset]];
                    byte d2 = decodeTable[text[tOffset + 1]];
                    byte d3 = decodeTable[text[tOffset + 2]];
                    byte d4 = decodeTable[text[tOffset + 3]];
                    result[rOffset++] = (byte)(((d1 << 2) & 0xFF) | ((d2 >>> 4) & 0x03));
                    result[rOffset++] = (byte)(((d2 << 4) & 0xFF) | ((d3 >>> 2) & 0x0F));
                    result[rOffset++] = (byte)(((d3 << 6) & 0xFF) | (d4 & 0x3F));
                    tOffset += 4;
                }
                // Any one or two remaining bytes come from the partial group at tOffset, which is
                // not advanced, so the second byte reads that group's second and third characters.
                if (rOffset < e) {
                    byte d1 = decodeTable[text[tOffset]];
                    byte d2 = decodeTable[text[tOffset + 1]];
                    result[rOffset++] = (byte)(((d1 << 2) & 0xFF) | ((d2 >>> 4) & 0x03));
                }
                if (rOffset < e) {
                    byte d1 = decodeTable[text[tOffset + 1]];
                    byte d2 = decodeTable[text[tOffset + 2]];
                    result[rOffset++] = (byte)(((d1 << 4) & 0xFF) | ((d2 >>> 2) & 0x0F));
                }
            } else {
                break;
            }

            // skip the rest of the line
            while (tOffset < text.length) {

                if ((text[tOffset] != (int) '\n') && (text[tOffset] != (int) '\r')) {
                    tOffset++;
                } else {
                    break;
                }
            }
            // skip the line terminators
            while (tOffset < text.length) {

                if ((text[tOffset] == (int) '\n') || (text[tOffset] == (int) '\r')) {
                    tOffset++;
                } else {
                    break;
                }
            }
        }
        // Keeps only the bytes actually decoded.
        byte[] trimrt = new byte[rOffset];
        System.arraycopy(result, 0, trimrt, 0, rOffset);
        return trimrt;
    }

    static {
        // Value i maps to character 32 + i, giving characters from space through underscore.
        encodeTable = new char[64];
        for (int i = 0; i < encodeTable.length; i++) {
            encodeTable[i] = (char)(i + 32);
        }
        // The 128 entries cover ASCII only; filling them from encodeTable makes each alphabet
        // character decode back to its own value.
        decodeTable = new byte[128];
        for (int i = 0; i < encodeTable.length; i++) {
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }
    /**
     * Message parts and the property name used by encode, filled by the later static block, which
     * runs before any instance method can use them.
     */
    private static final String[] strings;

    private static String[] initStrings()
    {
        String[] t = new String[4];
        t[0] = unmask("");
        t[1] = unmask("");
        t[2] = unmask("");
        t[3] = unmask("");
        return t;
    }

    // XORs each character with a repeating five-value key
    private static String unmask(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Returns the interned string, so equal results share one instance.
        return new String(chars).intern();
    }
    static {
        strings = initStrings();
    }
}
