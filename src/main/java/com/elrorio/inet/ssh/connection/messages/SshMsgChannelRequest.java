/*
 * A request aimed at one channel: recipient, request type name, want-reply flag, then
 * request-specific bytes that have no length of their own. As with the open message, readFrom
 * takes every byte left in the stream as data, so the stream must end with the message. writeTo
 * writes those bytes raw after the flag.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A channel-specific request; the request-specific data follows the want-reply flag.
 */
public class SshMsgChannelRequest extends ChannelMessage {

    public static final int TYPE = 98;

    private final String requestType;
    /**
     * When true, the peer answers with SshMsgChannelSuccess or SshMsgChannelFailure; when false,
     * no reply comes.
     */
    private final boolean wantReply;
    /**
     * The caller encodes the type-specific fields itself; the array is kept and written exactly as
     * given.
     */
    private final byte[] data;

    public static SshMsgChannelRequest readFrom(InputStream is) throws IOException {
        int recipient = SshUint32.readIntFrom(is);
        String requestType = new String(SshString.readValue(is), StandardCharsets.US_ASCII);
        boolean wantReply = SshBoolean.readBooleanFrom(is);
        return new SshMsgChannelRequest(recipient, requestType, wantReply, is.readAllBytes());
    }

    public SshMsgChannelRequest(int recipient, String requestType, boolean wantReply, byte[] data) {
        super(TYPE, recipient);
        Preconditions.checkNotNull(requestType);
        Preconditions.checkNotNull(data);
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    public String getRequestType() {
        return requestType;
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
        SshString.writeValue(requestType.getBytes(StandardCharsets.US_ASCII), os);
        SshBoolean.writeBooleanTo(wantReply, os);
        os.write(data);
    }
}
