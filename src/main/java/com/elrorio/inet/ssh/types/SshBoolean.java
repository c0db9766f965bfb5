/*
 * Reads and writes the one-byte SSH boolean. readBooleanFrom maps 0 to false and every other byte
 * to true, and throws EOFException at end of stream. writeBooleanTo writes 1 or 0.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>boolean</code> type (RFC 4251, section 5): one byte, zero is false, any other value true.
 */
public final class SshBoolean {

    public static final SshBoolean FALSE = new SshBoolean(false);

    private final boolean value;

    private SshBoolean(boolean value) {
        this.value = value;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeBooleanTo(value, out);
    }

    public static boolean readBooleanFrom(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b != 0;
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }
}
