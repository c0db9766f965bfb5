package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Announces that the sender sends no more data on the channel.
 */
public class SshMsgChannelEof extends ChannelMessage {

    public static final int TYPE = 96;

    /**
     * Only the recipient follows the type; nothing else is read.
     */
    public static SshMsgChannelEof readFrom(InputStream is) throws IOException {
        return new SshMsgChannelEof(SshUint32.readIntFrom(is));
    }

    public SshMsgChannelEof(int recipient) {
        super(TYPE, recipient);
    }
}
