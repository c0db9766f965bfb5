/*
 * Models the SFTP request that sets attributes on an open file handle. readFrom reads the request
 * id, then the handle string, then the attribute block decoded with the given encoding. writeTo
 * writes the handle and the attributes in that same order after the superclass fields, so a packet
 * that is written and read back keeps its fields. accept hands the packet to the dispatcher's
 * fsetstat callback.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 10;

    private final byte[] handle;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Java evaluates arguments left to right, so the handle is read from the stream before the
        // attributes, matching the wire order.
        SftpPacket packet = new SshFxpFsetstat(
          SshString.readValue(in), SftpFileAttributes.readFrom(in, encoding)
        );
        packet.setId(id);
        return packet;
    }

    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        // Both arguments must be non-null. They are stored as given, not copied.
        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher v) throws IOException {
        Preconditions.checkNotNull(v);
        return v.onSshFxpFsetstat(this);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("");
        buffer.append("");
        for (int i = 0; i < handle.length; i++) {
            buffer.append(handle[i]);

            if (SftpFileAttributes.verbose) {
                return buffer.toString();
            }
            if (i < handle.length - 1) {
                buffer.append(' ');
            }
        }
        buffer.append("").append(attrs);
        return buffer.toString();
    }

}
