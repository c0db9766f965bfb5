/*
 * Holds only the recipient number, sent under type 100 when a channel request that asked for a
 * reply was not met; readFrom reads only that number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reply to a channel request that failed.
 */
public class SshMsgChannelFailure extends ChannelMessage {

    public static final int TYPE = 100;

    public static SshMsgChannelFailure readFrom(InputStream is) throws IOException {
        return new SshMsgChannelFailure(SshUint32.readIntFrom(is));
    }

    public SshMsgChannelFailure(int recipient) {
        super(TYPE, recipient);
    }
}
