/*
 * Adapts a ByteChannel to OutputStream, forwarding writes and flush, so stream-based code such as
 * the serializers can write to a channel.
 */
package com.elrorio.util.net.channel;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelOutputStream extends OutputStream {

    private final ByteChannel channel;

    public ChannelOutputStream(ByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        // The int is narrowed to its low eight bits, as the OutputStream contract requires.
        channel.write(((byte) b));
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        channel.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        channel.flush();
    }
}
