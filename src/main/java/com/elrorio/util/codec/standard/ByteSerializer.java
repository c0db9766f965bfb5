/*
 * Writes and reads single bytes, and the instance methods box and unbox around the static helpers.
 */
package com.elrorio.util.codec.standard;

import com.elrorio.util.IoUtils;
import com.elrorio.util.codec.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteSerializer implements Serializer<Byte> {

    public static boolean active = false;

    public static void writeByte(byte value, OutputStream os) throws IOException {
        os.write(value);
    }

    public static byte readByte(InputStream is) throws IOException {
        // The cast narrows the int to a signed byte, so a read of 255 comes back as -1.
        return (byte) IoUtils.readUnsignedByte(is);
    }

    public void write(Byte value, OutputStream os) throws IOException {
        // Unboxing a null value here throws NullPointerException.
        writeByte(value, os);
    }

    public Byte read(InputStream is) throws IOException {
        return readByte(is);
    }
}
