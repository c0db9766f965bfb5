package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.InputStream;

/**
 * <p>RFC4252 Message implementation that is used to indicate a successful authentication.
 */
public final class SshMsgUserauthSuccess extends Message {

    public static final int TYPE = 52;

    /**
     * Creates a SshMsgUserauthSuccess instance from the given InputStream.
     *
     * @param is   InputStream
     * @return SshMsgUserauthSuccess instance.
     */
    public static SshMsgUserauthSuccess readFrom(InputStream is) {
        // The message carries nothing after its type byte, so nothing is read from the stream;
        // only a null stream is refused.
        Preconditions.checkNotNull(is);
        return new SshMsgUserauthSuccess();
    }

    public SshMsgUserauthSuccess() {
        super(TYPE);
    }
}
