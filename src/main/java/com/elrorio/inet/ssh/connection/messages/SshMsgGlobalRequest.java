/*
 * A request that concerns the whole connection rather than one channel, so it has no recipient
 * number and extends Message directly. It is encoded as name, want-reply flag, then unframed
 * request bytes. readFrom takes every byte left in the stream as those bytes, so the stream must
 * end where the message ends.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A request global to the connection; the request-specific data follows the want-reply flag.
 */
public class SshMsgGlobalRequest extends Message {

    public static final int TYPE = 80;

    private final String requestName;
    /**
     * When true, the peer answers with SshMsgRequestSuccess or SshMsgRequestFailure, neither of
     * which names a channel.
     */
    private final boolean wantReply;
    /**
     * Held and written as given, not copied; the caller encodes the request's fields.
     */
    private final byte[] data;

    public static SshMsgGlobalRequest readFrom(InputStream is) throws IOException {
        String requestName = new String(SshString.readValue(is), StandardCharsets.US_ASCII);
        boolean wantReply = SshBoolean.readBooleanFrom(is);
        return new SshMsgGlobalRequest(requestName, wantReply, is.readAllBytes());
    }

    public SshMsgGlobalRequest(String requestName, boolean wantReply, byte[] data) {
        super(TYPE);
        Preconditions.checkNotNull(requestName);
        Preconditions.checkNotNull(data);
        this.requestName = requestName;
        this.wantReply = wantReply;
        this.data = data;
    }

    public String getRequestName() {
        return requestName;
    }

    public boolean getWantReply() {
        return wantReply;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeValue(requestName.getBytes(StandardCharsets.US_ASCII), os);
        SshBoolean.writeBooleanTo(wantReply, os);
        os.write(data);
    }
}
