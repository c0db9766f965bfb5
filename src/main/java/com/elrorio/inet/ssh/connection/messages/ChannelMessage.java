package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection protocol message addressed to one channel of the receiver (RFC 4254, section 5).
 */
public abstract class ChannelMessage extends Message {

    /**
     * The peer's channel number; every channel message carries it right after the type.
     */
    protected final int recipient;

    protected ChannelMessage(int type, int recipient) {
        super(type);
        this.recipient = recipient;
    }

    /**
     * Returns the receiver's number of the channel this message is addressed to.
     *
     * @return int value.
     */
    public int getRecipient() {
        return recipient;
    }

    /**
     * Subclasses call this first, so their own fields follow the recipient.
     */
    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshUint32.writeIntTo(recipient, os);
    }
}
