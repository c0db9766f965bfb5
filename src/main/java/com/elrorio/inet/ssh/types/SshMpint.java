package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The SSH <code>mpint</code> type (RFC 4251, section 5): a string holding the two's complement
 * big-endian value without unnecessary leading bytes; zero is the empty string.
 */
public final class SshMpint {

    private SshMpint() {
    }

    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] value = SshString.readValue(in);
        // An empty string is zero; otherwise a first byte of 0x80 or more makes the value
        // negative.
        return value.length == 0 ? BigInteger.ZERO : new BigInteger(value);
    }

    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        // Zero is written as an empty string rather than as 00, and 128 is written as 00 80 so it
        // stays positive.
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
