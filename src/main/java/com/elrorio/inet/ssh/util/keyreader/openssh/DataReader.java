/*
 * Reads tag-length-value fields from a byte stream: single bytes as unsigned values, lengths in
 * short or long form, and integers as a length followed by that many content bytes. The stream is
 * wrapped in a DataInputStream once, and every read advances it, so callers must consume fields in
 * the exact order they appear.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
    private static final String message;

    public DataReader(InputStream input) {
        Preconditions.checkNotNull(input);
        this.stream = new DataInputStream(input);
    }

    public int readByte() throws IOException {
        // Masking with 255 turns the signed byte into 0..255, so 0x81 reads as 129 rather than
        // -127.
        return this.stream.readByte() & 255;
    }

    public BigInteger readBigInteger() throws IOException {
        int length = this.readLength();

        try {
            byte[] bytes = new byte[length];
            this.stream.readFully(bytes);
            // The bytes are read as big-endian two's complement, so 00 FF gives 255 while a single
            // FF gives -1; positive values whose top bit is set need a leading zero byte.
            return new BigInteger(bytes);
        } catch (NegativeArraySizeException e) {
            throw new IOException(message);
        } catch (OutOfMemoryError e) {
            throw new IOException(message);
        }
    }

    // Reads a short-form length, or a long-form one whose byte count is in the low seven bits.
    public int readLength() throws IOException {
        int state = OpenSSHFormat.state;
        // Trace: 05 gives 5; 82 01 00 has count 2 and gives 0x0100 = 256; 80 has count 0 and gives
        // 0.
        int first = this.readByte();
        int result = first & 128;
        if (state == 0) {
            if (result != 0) {
                int length = 0;

                for (int count = first % 128; count > 0; --count) {
                    // Each further byte is shifted in big-endian; with more than four length bytes
                    // the high bits fall off the int.
                    length = length << 8 | this.readByte();
                    if (state != 0) {
                        break;
                    }
                }

                first = length;
            }

            result = first;
        }

        return result;
    }

    private final DataInputStream stream;

    static {
        // Builds the message for the IOException thrown when an integer's length cannot be
        // allocated.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        message = new String(chars).intern();
    }
}
