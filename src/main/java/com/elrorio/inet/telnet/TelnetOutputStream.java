package com.elrorio.inet.telnet;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream of a Telnet connection. A data byte 255 (IAC) is sent twice, as the
 * Telnet protocol requires; commands go through Telnet.sendCommand instead.
 */
public class TelnetOutputStream extends FilterOutputStream {
    private final Telnet telnet;

    public TelnetOutputStream(final Telnet telnet, final OutputStream out) {
        super(out);
        this.telnet = telnet;
    }

    @Override
    public void write(final int b) throws IOException {
        // Goes through the array write, so a single 255 is doubled too.
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        // At worst every byte is 255 and doubles, so 2*len bytes suffice; e.g. {1,255,2} is sent
        // as {1,255,255,2}.
        final byte[] doubled = new byte[len * 2];
        int n = 0;
        for (int i = off; i < off + len; i++) {
            doubled[n++] = b[i];
            if (b[i] == (byte) 255) {
                doubled[n++] = b[i];
            }
        }
        // Write and flush happen under the lock on the underlying stream, so writers synchronizing
        // on it cannot interleave within a chunk.
        synchronized (out) {
            out.write(doubled, 0, n);
            out.flush();
        }
    }

    /**
     * Sends a line in the character set of the connection.
     *
     * @param line       the text to send
     * @param terminator the line terminator appended to the text
     * @throws IOException if the text cannot be encoded or sent
     */
    public void println(final String line, final String terminator) throws IOException {
        final String text = line + terminator;
        // Without a connection character set, String.getBytes uses the platform default encoding.
        final String characterSet = telnet.getCharacterSet();
        write(characterSet == null ? text.getBytes() : text.getBytes(characterSet));
    }
}
