/*
 * Holds only the recipient channel number, under type 97; readFrom reads just that number, so
 * whatever comes before it must already have been taken off the stream.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Closes the channel.
 */
public class SshMsgChannelClose extends ChannelMessage {

    public static final int TYPE = 97;

    public static SshMsgChannelClose readFrom(InputStream is) throws IOException {
        return new SshMsgChannelClose(SshUint32.readIntFrom(is));
    }

    public SshMsgChannelClose(int recipient) {
        super(TYPE, recipient);
    }
}
