/*
 * Carries a channel's data bytes for one recipient, written after the recipient number as a
 * length-prefixed SSH string; readFrom decodes the same two fields in the same order.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data sent on a channel.
 */
public class SshMsgChannelData extends ChannelMessage {

    public static final int TYPE = 94;

    /**
     * This is the caller's array, not a copy, so changing it after construction changes what
     * getData returns and what writeTo sends.
     */
    private final byte[] data;

    public static SshMsgChannelData readFrom(InputStream is) throws IOException {
        int recipient = SshUint32.readIntFrom(is);
        return new SshMsgChannelData(recipient, SshString.readValue(is));
    }

    public SshMsgChannelData(int recipient, byte[] data) {
        super(TYPE, recipient);
        Preconditions.checkNotNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeValue(data, os);
    }
}
