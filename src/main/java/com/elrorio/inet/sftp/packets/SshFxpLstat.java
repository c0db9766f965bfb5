/*
 * Models the SFTP lstat request, which carries a single path. readFrom reads the request id and
 * decodes the path string with the given encoding. writeTo encodes the path with the encoding
 * passed to it, so the reader and the writer must use the same encoding for non-ASCII names to
 * round-trip.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 7;

    private final String path;

    public static SftpPacket readFrom(InputStream in, String encoding) throws
      IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpLstat(SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    /**
     * Rejects a null path, but an empty string is accepted and sent as is.
     */
    public SshFxpLstat(String path) {
        super(TYPE);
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

    public SftpPacket accept(PacketDispatcher v) throws IOException {
        Preconditions.checkNotNull(v);
        return v.onSshFxpLstat(this);
    }

    @Override
    public String toString() {
        return "" + path;
    }

}
