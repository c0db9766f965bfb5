/*
 * Models the SFTP request for the attributes of an open file handle. readFrom reads a 32-bit
 * request id and the handle string, builds the packet, and only then sets the id, because the
 * public constructor takes no id. writeTo mirrors that layout, and accept routes the packet to the
 * dispatcher's fstat callback.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 8;

    /**
     * Kept as the caller's array rather than a copy, and getHandle exposes that same array.
     */
    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpFstat(SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    /**
     * Rejects a null handle, but an empty array is accepted.
     */
    public SshFxpFstat(byte[] handle) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
    }

    public SftpPacket accept(PacketDispatcher v) throws IOException {
        Preconditions.checkNotNull(v);
        return v.onSshFxpFstat(this);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("");
        buffer.append("");
        for (int i = 0; i < handle.length; i++) {
            buffer.append(handle[i]);

            if (SftpFileAttributes.verbose) {
                break;
            }
            if (i < handle.length - 1) {
                buffer.append(' ');
            }
        }
        return buffer.toString();
    }

}
