/*
 * Models the SFTP init packet, which carries only a protocol version and no request id.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket implements Dispatchable {

    public static final int TYPE = 1;

    private final int version;

    /**
     * Reads the version straight after the type with no id field, because this packet's wire form
     * has none.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    public SshFxpInit(int specVersion) {
        super(TYPE);
        version = specVersion;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // Skips super.writeTo and writes only the type byte and the 32-bit version, which is the
        // layout readFrom expects.
        Preconditions.checkNotNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    public SftpPacket accept(PacketDispatcher v) throws IOException {
        Preconditions.checkNotNull(v);
        return v.onSshFxpInit(this);
    }

    @Override
    public String toString() {
        return "" + version;
    }

}
