/*
 * Carries the path of a directory-open request. readFrom reads the id and one string decoded with
 * the given encoding. writeTo writes the path in that encoding after SftpPacket's own output.
 * accept sends the packet to the dispatcher's onSshFxpOpendir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpendir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 11;

    private final String path;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpOpendir(SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpendir(String path) {
        super(TYPE);
        // The path must not be null, but an empty path is accepted.
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpOpendir(this);
    }

}
