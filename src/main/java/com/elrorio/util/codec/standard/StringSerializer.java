package com.elrorio.util.codec.standard;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.ByteDecoder;
import com.elrorio.util.codec.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes/decodes Strings as length-prefixed byte arrays in the given charset.
 */
public class StringSerializer implements Serializer<String> {

    public static void writeString(String value, ByteCodec byteCodec2, String unicode, OutputStream os) throws IOException {
        ByteArraySerializer.writeBytes(ByteDecoder.encode(value, unicode), byteCodec2, os);
    }

    public static void writeString(String value, String unicode, OutputStream os) throws IOException {
        ByteArraySerializer.writeBytes(ByteDecoder.encode(value, unicode), os);
    }

    public static void writeStringLittleEndian(String value, String unicode, OutputStream os) throws IOException {
        ByteArraySerializer.writeBytesLittleEndian(ByteDecoder.encode(value, unicode), os);
    }

    public static String readString(ByteCodec byteCodec2, String unicode, InputStream is) throws IOException {
        return ByteDecoder.decode(ByteArraySerializer.readBytes(byteCodec2, is), unicode);
    }

    public static String readString(String unicode, InputStream is) throws IOException {
        return ByteDecoder.decode(ByteArraySerializer.readBytes(is), unicode);
    }

    public static String readStringLittleEndian(String unicode, InputStream is) throws IOException {
        return ByteDecoder.decode(ByteArraySerializer.readBytesLittleEndian(is), unicode);
    }

    private final ByteCodec byteCodec2;
    private final String unicode;

    public StringSerializer(ByteCodec byteCodec2, String unicode) {
        this.byteCodec2 = byteCodec2;
        this.unicode = unicode;
    }

    public void write(String instance, OutputStream os) throws IOException {
        writeString(instance, byteCodec2, unicode, os);
    }

    public String read(InputStream is) throws IOException {
        return readString(byteCodec2, unicode, is);
    }
}
