package com.elrorio.inet.ssh.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text lines from a stream byte by byte, so nothing past the line is consumed.
 */
public final class ReadUtil {

    public static int state;

    private ReadUtil() {
    }

    /**
     * Reads one line ended by LF or CR LF; the line end is dropped. Bytes map one to one to chars.
     *
     * @return the line, or null at the end of the stream
     */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                int last = line.length() - 1;
                // Only a CR right before the LF is dropped; a lone CR stays in the line.
                if (last >= 0 && line.charAt(last) == '\r') {
                    line.setLength(last);
                }
                return line.toString();
            }
            // Each byte becomes the char of the same value, so multi-byte UTF-8 is not decoded.
            line.append((char) b);
        }
        // A last line without an LF is still returned. A stream that ends right after an LF gives
        // null on the next call.
        return line.length() > 0 ? line.toString() : null;
    }
}
