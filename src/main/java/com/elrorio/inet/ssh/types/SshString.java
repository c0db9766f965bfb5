package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>string</code> type (RFC 4251, section 5): a uint32 length followed by that many bytes.
 */
public final class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readLongFrom(in);
        // A uint32 can exceed the largest Java array length, so such a length is refused before
        // any allocation.
        if (length > Integer.MAX_VALUE) {
            throw new IOException("string length " + length);
        }
        // readNBytes returns fewer bytes only at the end of the stream, so a short result means
        // truncated input.
        byte[] value = in.readNBytes((int) length);
        if (value.length != length) {
            throw new EOFException();
        }
        return value;
    }

    /**
     * Reads a string and decodes it with the named charset.
     */
    public static String readValue(InputStream in, String charsetName) throws IOException {
        return new String(readValue(in), charsetName);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    /**
     * Encodes the text with the named charset and writes it as a string.
     */
    public static void writeValue(String value, String charsetName, OutputStream out) throws IOException {
        // The length prefix counts encoded bytes, not characters: "é" in UTF-8 gives length 2.
        writeValue(value.getBytes(charsetName), out);
    }
}
