/*
 * SFTP packet of type 105 carrying a file attribute structure. readFrom reads the id and then the
 * attributes; writeTo appends the attributes after whatever the base writeTo emits, so both sides
 * keep the same field order.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;

    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The id comes before the attributes in the stream, so it must be read first.
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The base header must be written first so the attributes land after it, where readFrom
        // expects them.
        super.writeTo(out, encoding);
        attrs.writeTo(out, encoding);
    }

}
