/*
 * Holds only the recipient number, under type 99, for a channel request that asked for a reply and
 * was met; readFrom reads only that number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reply to a channel request that succeeded.
 */
public class SshMsgChannelSuccess extends ChannelMessage {

    public static final int TYPE = 99;

    public static SshMsgChannelSuccess readFrom(InputStream is) throws IOException {
        return new SshMsgChannelSuccess(SshUint32.readIntFrom(is));
    }

    public SshMsgChannelSuccess(int recipient) {
        super(TYPE, recipient);
    }
}
