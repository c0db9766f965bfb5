/*
 * Encodes and decodes a channel open request: channel type name, the opener's own channel number,
 * its initial window, its maximum packet size, then type-specific bytes that have no length of
 * their own. Because those trailing bytes are unframed, readFrom takes everything left in the
 * stream and writeTo writes them raw. The stream given to readFrom must therefore end exactly
 * where the message ends.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens a channel; the channel-type-specific data follows the maximum packet size.
 */
public class SshMsgChannelOpen extends Message {

    public static final int TYPE = 90;

    /**
     * Encoded as US-ASCII, so characters outside that set are replaced by the charset's
     * replacement byte and do not survive a round trip.
     */
    private final String channelType;
    private final int sender;
    /**
     * Held as a long so every unsigned 32-bit window size stays non-negative.
     */
    private final long windowSize;
    private final int maxPacketSize;
    private final byte[] data;

    public static SshMsgChannelOpen readFrom(InputStream is) throws IOException {
        String channelType = new String(SshString.readValue(is), StandardCharsets.US_ASCII);
        int sender = SshUint32.readIntFrom(is);
        long windowSize = SshUint32.readLongFrom(is);
        int maxPacketSize = SshUint32.readIntFrom(is);
        // readAllBytes returns an empty array when nothing follows, so data is never null here.
        return new SshMsgChannelOpen(channelType, sender, windowSize, maxPacketSize, is.readAllBytes());
    }

    public SshMsgChannelOpen(String channelType, int sender, long windowSize, int maxPacketSize, byte[] data) {
        super(TYPE);
        Preconditions.checkNotNull(channelType);
        Preconditions.checkNotNull(data);
        this.channelType = channelType;
        this.sender = sender;
        this.windowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    public String getChannelType() {
        return channelType;
    }

    public int getSender() {
        return sender;
    }

    public long getWindowSize() {
        return windowSize;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeValue(channelType.getBytes(StandardCharsets.US_ASCII), os);
        SshUint32.writeIntTo(sender, os);
        SshUint32.writeLongTo(windowSize, os);
        SshUint32.writeIntTo(maxPacketSize, os);
        os.write(data);
    }
}
