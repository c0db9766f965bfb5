/*
 * Has no fields beyond its type, so readFrom never touches the stream and writeTo is left to
 * Message.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

/**
 * Reply to a global request that failed.
 */
public class SshMsgRequestFailure extends Message {

    public static final int TYPE = 82;

    public static SshMsgRequestFailure readFrom(InputStream is) {
        return new SshMsgRequestFailure();
    }

    public SshMsgRequestFailure() {
        super(TYPE);
    }
}
