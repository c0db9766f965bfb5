package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The SSH <code>byte</code> type (RFC 4251, section 5).
 */
public final class SshByte {

    private SshByte() {
    }

    /**
     * Writes the low eight bits of the value.
     */
    public static void writeIntTo(int value, OutputStream out) throws IOException {
        // Values above 255 wrap to their low byte: 0x1ff is written as 0xff.
        out.write(value & 0xff);
    }
}
