/*
 * Answers an open request: the recipient is the opener's channel number and the sender is the
 * confirming side's own number, followed by its window and maximum packet size. readFrom and
 * writeTo keep that order, and nothing follows the packet size.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Confirms that a channel is open and gives the sender's number, window and maximum packet size for it.
 */
public class SshMsgChannelOpenConfirmation extends ChannelMessage {

    public static final int TYPE = 91;

    /**
     * The number the other side must put in the recipient field of every later message on this
     * channel.
     */
    private final int sender;
    /**
     * A long so the full unsigned 32-bit window stays non-negative.
     */
    private final long windowSize;
    private final int maxPacketSize;

    public static SshMsgChannelOpenConfirmation readFrom(InputStream is) throws IOException {
        int recipient = SshUint32.readIntFrom(is);
        int sender = SshUint32.readIntFrom(is);
        long windowSize = SshUint32.readLongFrom(is);
        return new SshMsgChannelOpenConfirmation(recipient, sender, windowSize, SshUint32.readIntFrom(is));
    }

    public SshMsgChannelOpenConfirmation(int recipient, int sender, long windowSize, int maxPacketSize) {
        super(TYPE, recipient);
        this.sender = sender;
        this.windowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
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

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshUint32.writeIntTo(sender, os);
        SshUint32.writeLongTo(windowSize, os);
        SshUint32.writeIntTo(maxPacketSize, os);
    }
}
