/*
 * Writes byte arrays as a four-byte length followed by the raw bytes, and reads them back the same
 * way. The static families differ only in how the length is encoded: through a ByteCodec,
 * big-endian, or little-endian. All three hand that encoding to IntSerializer. The instance
 * methods use the ByteCodec given at construction. A reader must use the same length encoding as
 * the writer, or the decoded length will not match what was sent.
 */
package com.elrorio.util.codec.standard;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.codec.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes/decodes byte arrays with a 32-bit length prefix.
 */
public class ByteArraySerializer implements Serializer<byte[]> {

    /**
     * Payloads longer than this are read in pieces of at most this many bytes rather than into one
     * buffer.
     */
    private static final int CHUNK_SIZE = 8192;

    /**
     * Only length bytes starting at offset are sent, and that count, not bytes.length, becomes the
     * prefix.
     */
    public static void writeBytes(byte[] bytes, int offset, int length, ByteCodec byteCodec, OutputStream os) throws IOException {
        IntSerializer.writeInt(length, byteCodec, os);
        os.write(bytes, offset, length);
    }

    public static void writeBytes(byte[] bytes, ByteCodec byteCodec, OutputStream os) throws IOException {
        writeBytes(bytes, 0, bytes.length, byteCodec, os);
    }

    public static void writeBytes(byte[] bytes, int offset, int length, OutputStream os) throws IOException {
        IntSerializer.writeInt(length, os);
        os.write(bytes, offset, length);
    }

    public static void writeBytes(byte[] bytes, OutputStream os) throws IOException {
        writeBytes(bytes, 0, bytes.length, os);
    }

    public static void writeBytesLittleEndian(byte[] bytes, int offset, int length, OutputStream os) throws IOException {
        IntSerializer.writeIntLittleEndian(length, os);
        os.write(bytes, offset, length);
    }

    public static void writeBytesLittleEndian(byte[] bytes, OutputStream os) throws IOException {
        writeBytesLittleEndian(bytes, 0, bytes.length, os);
    }

    public static byte[] readBytes(ByteCodec byteCodec, InputStream is) throws IOException {
        return readData(IntSerializer.readInt(byteCodec, is), is);
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        return readData(IntSerializer.readInt(is), is);
    }

    public static byte[] readBytesLittleEndian(InputStream is) throws IOException {
        return readData(IntSerializer.readIntLittleEndian(is), is);
    }

    /**
     * A negative length is rejected before any allocation, for example one decoded with the wrong
     * byte order.
     */
    private static byte[] readData(int length, InputStream is) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        // Small payloads go straight into one array of exactly the right size.
        if (length <= CHUNK_SIZE) {
            return IoUtils.readFully(new byte[length], is);
        }
        // For larger lengths the result grows as chunks arrive, so a large declared length does
        // not allocate its full size before the data is there. For example, 20000 is read as 8192,
        // 8192, then 3616.
        ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_SIZE);
        byte[] chunk = new byte[CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, CHUNK_SIZE);
            // The last partial chunk gets its own array of n bytes, so readFully is never asked
            // for more bytes than this value still owns.
            if (n < chunk.length) {
                chunk = new byte[n];
            }
            IoUtils.readFully(chunk, is);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private final ByteCodec byteCodec;

    public ByteArraySerializer(ByteCodec byteCodec) {
        this.byteCodec = byteCodec;
    }

    public void write(byte[] instance, OutputStream os) throws IOException {
        writeBytes(instance, byteCodec, os);
    }

    public byte[] read(InputStream is) throws IOException {
        return readBytes(byteCodec, is);
    }
}
