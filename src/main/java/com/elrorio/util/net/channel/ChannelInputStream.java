/*
 * Adapts a ByteChannel to InputStream by forwarding both read forms, so stream-based code such as
 * the serializers can read from a channel. Other InputStream methods keep their inherited
 * behavior.
 */
package com.elrorio.util.net.channel;

import java.io.IOException;
import java.io.InputStream;

public class ChannelInputStream extends InputStream {

    private final ByteChannel channel;

    public ChannelInputStream(ByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public int read() throws IOException {
        return channel.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return channel.read(b, off, len);
    }
}
