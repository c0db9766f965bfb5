/*
 * Encodes 32-bit ints in three byte orders: through a ByteCodec into a four-byte array, big-endian
 * by hand, or little-endian by hand. Each read method mirrors one write method. A value only
 * round-trips when both sides use the same variant. The instance methods use the ByteCodec fixed
 * at construction.
 */
package com.elrorio.util.codec.standard;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.codec.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes/decodes Integers as 32-bit binary numbers in the byte order of a ByteCodec.
 */
public class IntSerializer implements Serializer<Integer> {

    public static void writeInt(int value, ByteCodec byteCodec, OutputStream os) throws IOException {
        os.write(byteCodec.writeInt(value, new byte[4], 0));
    }

    public static void writeInt(int value, OutputStream os) throws IOException {
        // OutputStream.write keeps only the low eight bits, so shifting alone selects each byte.
        // For example, 0x01020304 goes out as 01 02 03 04.
        os.write(value >>> 24);
        os.write(value >>> 16);
        os.write(value >>> 8);
        os.write(value);
    }

    public static void writeIntLittleEndian(int value, OutputStream os) throws IOException {
        // The least significant byte goes first, so 0x01020304 goes out as 04 03 02 01.
        os.write(value);
        os.write(value >>> 8);
        os.write(value >>> 16);
        os.write(value >>> 24);
    }

    public static int readInt(ByteCodec byteCodec, InputStream is) throws IOException {
        return byteCodec.readInt(IoUtils.readFully(new byte[4], is), 0);
    }

    public static int readInt(InputStream is) throws IOException {
        // Java evaluates the operands left to right, so the first byte read lands in the top eight
        // bits and the last in the bottom eight.
        return (IoUtils.readUnsignedByte(is) << 24) | (IoUtils.readUnsignedByte(is) << 16) | (IoUtils.readUnsignedByte(is) << 8) | (IoUtils.readUnsignedByte(is));
    }

    public static int readIntLittleEndian(InputStream is) throws IOException {
        // Here the first byte read fills the bottom eight bits, so bytes 04 03 02 01 decode to
        // 0x01020304.
        return (IoUtils.readUnsignedByte(is)) | (IoUtils.readUnsignedByte(is) << 8) | (IoUtils.readUnsignedByte(is) << 16) | (IoUtils.readUnsignedByte(is) << 24);
    }

    private final ByteCodec byteCodec;

    public IntSerializer(ByteCodec byteCodec) {
        this.byteCodec = byteCodec;
    }

    public void write(Integer instance, OutputStream os) throws IOException {
        writeInt(instance, byteCodec, os);
    }

    public Integer read(InputStream is) throws IOException {
        return readInt(byteCodec, is);
    }
}
