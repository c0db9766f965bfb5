/*
 * Base for decoders that turn one received byte into text for a Telnet connection; getBytes pulls
 * any further bytes a decoder needs from the same stream.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public abstract class Telnet$ByteDecoder
{
    final Telnet telnet;
    
    public Telnet$ByteDecoder(final Telnet telnet) {
        this.telnet = telnet;
    }
    
    /**
     * Element 0 of the array holds the byte already read; an implementation may read more bytes
     * from the stream before returning text.
     */
    public abstract String getDecodedString(final byte[] p0, final InputStream p1);
    
    // reads n bytes into positions 1..n; position 0 is left for the lead byte
    public byte[] getBytes(final int n, final InputStream inputStream) throws IOException {
        // A nonzero Telnet.flag ends the loop before any byte is read.
        final int flag = Telnet.flag;
        final byte[] array = new byte[n + 1];
        int i = 0;
        while (i < n) {
            if (flag != 0) {
                break;
            }
            // A -1 returned by read at end of stream is stored as the byte 0xFF and does not stop
            // the loop.
            array[++i] = (byte)inputStream.read();
            if (flag != 0) {
                break;
            }
        }
        return array;
    }
}
