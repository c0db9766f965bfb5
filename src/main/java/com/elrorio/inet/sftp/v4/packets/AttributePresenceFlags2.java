package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The uint32 flags of an SFTP version 4 stat request: which attributes the client asks for, as the
 * SSH_FILEXFER_ATTR bits of {@link SftpFileAttributes2}.
 */
public class AttributePresenceFlags2 {

    private final int flags;

    /**
     * No bits are checked. Any value is kept as given and written back unchanged by writeTo.
     */
    public AttributePresenceFlags2(int flags) {
        this.flags = flags;
    }

    public static AttributePresenceFlags2 readFrom(InputStream in, String encoding) throws IOException {
        return new AttributePresenceFlags2(SshUint32.readIntFrom(in));
    }

    public void writeTo(OutputStream out) throws IOException {
        SshUint32.writeIntTo(flags, out);
    }

    public int getFlags() {
        return flags;
    }

}
