/*
 * Like plain channel data, but with a data type code between the recipient number and the bytes;
 * readFrom and writeTo both use the order recipient, type code, length-prefixed string.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extended data (such as stderr, data type code 1) sent on a channel.
 */
public class SshMsgChannelExtendedData extends ChannelMessage {

    public static final int TYPE = 95;

    /**
     * Any int is accepted and no check is made here; code 1 is the stderr stream.
     */
    private final int dataType;
    /**
     * Stored and returned as the same array, without copying.
     */
    private final byte[] data;

    public static SshMsgChannelExtendedData readFrom(InputStream is) throws IOException {
        int recipient = SshUint32.readIntFrom(is);
        int dataType = SshUint32.readIntFrom(is);
        return new SshMsgChannelExtendedData(recipient, dataType, SshString.readValue(is));
    }

    public SshMsgChannelExtendedData(int recipient, int dataType, byte[] data) {
        super(TYPE, recipient);
        Preconditions.checkNotNull(data);
        this.dataType = dataType;
        this.data = data;
    }

    public int getDataType() {
        return dataType;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshUint32.writeIntTo(dataType, os);
        SshString.writeValue(data, os);
    }
}
