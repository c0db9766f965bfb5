/*
 * Turns strings into bytes in a named charset and stores them with ByteArraySerializer's length
 * prefix. The prefix therefore counts encoded bytes, not characters: "éé" in UTF-8 gets a prefix
 * of 4. Each write variant pairs with the read variant that uses the same length encoding. The
 * instance methods use the ByteCodec and charset given at construction. Reading with a different
 * charset than the one used for writing may yield different text.
 */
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

    public static void writeString(String value, ByteCodec byteCodec, String charset, OutputStream os) throws IOException {
        // The string is encoded before anything is written, because the prefix is the length of
        // the encoded array.
        ByteArraySerializer.writeBytes(ByteDecoder.encode(value, charset), byteCodec, os);
    }

    public static void writeString(String value, String charset, OutputStream os) throws IOException {
        ByteArraySerializer.writeBytes(ByteDecoder.encode(value, charset), os);
    }

    public static void writeStringLittleEndian(String value, String charset, OutputStream os) throws IOException {
        ByteArraySerializer.writeBytesLittleEndian(ByteDecoder.encode(value, charset), os);
    }

    public static String readString(ByteCodec byteCodec, String charset, InputStream is) throws IOException {
        return ByteDecoder.decode(ByteArraySerializer.readBytes(byteCodec, is), charset);
    }

    public static String readString(String charset, InputStream is) throws IOException {
        return ByteDecoder.decode(ByteArraySerializer.readBytes(is), charset);
    }

    public static String readStringLittleEndian(String charset, InputStream is) throws IOException {
        return ByteDecoder.decode(ByteArraySerializer.readBytesLittleEndian(is), charset);
    }

    private final ByteCodec byteCodec;
    /**
     * This charset name is passed to ByteDecoder in both directions, so both peers must agree on
     * it.
     */
    private final String charset;

    public StringSerializer(ByteCodec byteCodec, String charset) {
        this.byteCodec = byteCodec;
        this.charset = charset;
    }

    public void write(String instance, OutputStream os) throws IOException {
        writeString(instance, byteCodec, charset, os);
    }

    public String read(InputStream is) throws IOException {
        return readString(byteCodec, charset, is);
    }
}
