/*
 * SFTP request of type 14 asking for a directory at a path with given attributes. It is read as
 * id, path string in the caller's encoding, then attributes, and written with the same two fields
 * after the base header. accept routes it to a PacketDispatcher's onSshFxpMkdir, whose returned
 * packet is the response.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 14;

    private final String path;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The path is decoded with the caller's encoding; writeTo must be given the same one, or
        // names with non-ASCII characters come out as different bytes.
        String path = SshString.readValue(in, encoding);
        // The attributes are parsed right after the path, matching the order writeTo uses below.
        SftpPacket packet = new SshFxpMkdir(path, SftpFileAttributes.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // The path is written before the attributes, the order in which readFrom reads them back.
        SshString.writeValue(path, encoding, out);
        attrs.writeTo(out, encoding);
    }

    /**
     * Double dispatch: the packet picks its own handler, so the caller needs no type switch; the
     * dispatcher is checked non-null before the call.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpMkdir(this);
    }

}
