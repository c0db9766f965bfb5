/*
 * Models the SFTP readlink request (type 19), which carries a single path. writeTo appends the
 * path as an SSH string after the base packet fields, and readFrom rebuilds the packet from a
 * stream. accept routes it to the v3 dispatcher.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Implements the SSH_FXP_READLINK message.
 * </p>
 *
 */
public class SshFxpReadlink extends SftpPacket implements Dispatchable {

    public static final int TYPE = 19;

    private final String path;

    public SshFxpReadlink(String path) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream os, String charset) throws IOException {
        super.writeTo(os, charset);
        // The path goes after the fields the base class writes, and readFrom reads it back as the
        // matching SSH string.
        SshString.writeValue(path, charset, os);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Preconditions.checkNotNull(packetDispatcher);
        // Only a PacketDispatcher3 can handle this packet. Any other dispatcher fails this cast
        // with a ClassCastException.
        PacketDispatcher3 dispatcher3 = (PacketDispatcher3)packetDispatcher;
        return dispatcher3.onSshFxpReadlink(this);
    }

    @Override
    public String toString() {
        return "" + path;
    }

    public static SftpPacket readFrom(InputStream is, String charset) throws IOException {
        // The request id comes first as a uint32. The constructor takes only the path, so the id
        // is applied afterwards with setId.
        long id = SshUint32.readLongFrom(is);
        SftpPacket readlink = new SshFxpReadlink(SshString.readValue(is, charset));
        readlink.setId(id);
        return readlink;
    }
}
