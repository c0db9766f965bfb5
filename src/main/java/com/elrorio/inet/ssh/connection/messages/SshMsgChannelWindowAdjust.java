/*
 * Tells the peer how many more bytes it may send on a channel; the count follows the recipient
 * number as an unsigned 32-bit value.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds bytes to the window of the receiver's channel.
 */
public class SshMsgChannelWindowAdjust extends ChannelMessage {

    public static final int TYPE = 93;

    /**
     * A long so that counts up to 0xFFFFFFFF stay non-negative; Window.adjust never asks for more
     * than 0xFFFFFFFF minus the current size.
     */
    private final long bytesToAdd;

    public static SshMsgChannelWindowAdjust readFrom(InputStream is) throws IOException {
        int recipient = SshUint32.readIntFrom(is);
        return new SshMsgChannelWindowAdjust(recipient, SshUint32.readLongFrom(is));
    }

    public SshMsgChannelWindowAdjust(int recipient, long bytesToAdd) {
        super(TYPE, recipient);
        this.bytesToAdd = bytesToAdd;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshUint32.writeLongTo(bytesToAdd, os);
    }
}
