/*
 * Builds the reply to a SshMsgUserauthInfoRequest. writeTo emits what Message writes, then the
 * number of answers, then each answer as a UTF-8 SSH string. The class has no readFrom, so it is
 * only ever written.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>RFC4256 Message implementation that carries the answers to a SshMsgUserauthInfoRequest.
 */
public final class SshMsgUserauthInfoResponse extends Message {

    public static final int TYPE = 61;

    private final String[] responses;

    public SshMsgUserauthInfoResponse(String[] responses) {
        super(TYPE);
        Preconditions.checkNotNull(responses);
        this.responses = responses;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        // Answers are written in array order, which pairs each one with the prompt at the same
        // position. A null element throws from getBytes.
        SshUint32.writeIntTo(responses.length, os);
        for (String response : responses) {
            SshString.writeValue(response.getBytes(StandardCharsets.UTF_8), os);
        }
    }
}
