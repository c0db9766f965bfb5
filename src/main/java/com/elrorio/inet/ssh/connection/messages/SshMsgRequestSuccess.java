/*
 * Reply to a global request, with response bytes that have no length prefix. readFrom takes the
 * rest of the stream, which may be empty, and writeTo writes those bytes raw after whatever
 * Message writes.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reply to a global request that succeeded, with its response-specific data.
 */
public class SshMsgRequestSuccess extends Message {

    public static final int TYPE = 81;

    /**
     * The same array is kept and returned; an empty array means a reply with no extra data.
     */
    private final byte[] data;

    public static SshMsgRequestSuccess readFrom(InputStream is) throws IOException {
        return new SshMsgRequestSuccess(is.readAllBytes());
    }

    public SshMsgRequestSuccess(byte[] data) {
        super(TYPE);
        Preconditions.checkNotNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        os.write(data);
    }
}
