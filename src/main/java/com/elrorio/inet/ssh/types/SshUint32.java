package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>uint32</code> type (RFC 4251, section 5): four bytes, most significant first.
 */
public final class SshUint32 {

    private SshUint32() {
    }

    /**
     * Reads a uint32 as a Java int (values above 2^31-1 come out negative).
     */
    public static int readIntFrom(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Bytes arrive most significant first: 00 00 01 02 gives 258.
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Reads a uint32 as an unsigned value.
     */
    public static long readLongFrom(InputStream in) throws IOException {
        // The mask undoes sign extension: ff ff ff ff reads as -1 and becomes 4294967295.
        return readIntFrom(in) & 0xffffffffL;
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        byte[] bytes = new byte[4];
        store(value, bytes, 0);
        out.write(bytes);
    }

    /**
     * Writes the low 32 bits of the given value.
     */
    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // Values of 2^32 or more lose their high bits; 2^32 + 5 is written as 5.
        writeIntTo((int) value, out);
    }

    /**
     * Stores the value in four bytes of the buffer, starting at offset.
     */
    public static void store(int value, byte[] buffer, int offset) {
        // Unsigned shifts store 258 as 00 00 01 02. The buffer must have four bytes from offset
        // on.
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }
}
