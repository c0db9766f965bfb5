/*
 * Reads SSH-style binary fields from a stream: big-endian 32-bit ints, length-prefixed byte
 * strings, and multiple-precision integers whose prefix counts bits rather than bytes. Every read
 * consumes bytes from the one wrapped DataInputStream, so callers must ask for fields in exactly
 * the order they were written. A length that is negative or too large to allocate becomes an
 * IOException with a fixed message instead of an unchecked error.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
    public DataReader(InputStream input) {
        Preconditions.checkNotNull(input);
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            int length = input.readInt();
            // A negative length makes the allocation throw NegativeArraySizeException, and a huge
            // positive one may throw OutOfMemoryError; both are caught below.
            byte[] buffer = new byte[length];
            // readFully either fills the whole buffer or throws EOFException if the stream ends
            // first.
            input.readFully(buffer);
            return buffer;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        // If the charset name is unknown, UnsupportedEncodingException propagates, since it is an
        // IOException.
        return new String(readStringAsByteArray(), charsetName);
    }

    public BigInteger readMpint() throws IOException {
        // The prefix is a bit count rounded up to whole bytes: 1023 gives 128 and 1 gives 1. Java
        // division truncates toward zero, so -1 through -8 give 0, while -15 gives -1 and fails
        // below. A prefix near Integer.MAX_VALUE overflows when 7 is added, which also gives a
        // negative length.
        int length = (readInt() + 7) / 8;
        if (length == 0)
            return new BigInteger(new byte[1]);
        try {
            byte[] buffer = new byte[length];
            input.readFully(buffer);
            return new BigInteger(withLeadingZero(buffer));
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    private byte[] withLeadingZero(byte[] data) {
        // BigInteger reads bytes as two's complement, so a set top bit would give a negative
        // value. Adding a leading zero byte keeps the number unsigned: {0x80} becomes {0x00,
        // 0x80}, which is 128.
        if ((data.length >= 1) && (data[0] < 0)) {
            byte[] result = new byte[data.length + 1];
            System.arraycopy(data, 0, result, 1, data.length);
            return result;
        } else {
            return data;
        }
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final DataInputStream input;

    private static final String errorMessage = decode("");

    private static final String charsetName = decode("");
}
