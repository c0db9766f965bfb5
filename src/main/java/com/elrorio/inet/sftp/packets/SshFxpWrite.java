/*
 * Holds a write request: a handle, a 64-bit offset and the data, with handle and data as SSH byte
 * strings. readFrom and writeTo keep that order, and accept sends the packet to the dispatcher's
 * onSshFxpWrite.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWrite extends SftpPacket implements Dispatchable {

    public static final int TYPE = 6;

    private final byte[] handle;
    private final long offset;
    /**
     * The data array is stored without a copy and getData returns it, so caller changes alter what
     * writeTo sends.
     */
    private final byte[] data;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // DataInputStream takes exactly 8 big-endian bytes without reading ahead, so the data
        // string that follows is read from the right place.
        long offset = new DataInputStream(in).readLong();
        SftpPacket packet = new SshFxpWrite(handle, offset, SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        // The handle and data must both be non-null. An empty data array is allowed and is written
        // as a zero-length string.
        Preconditions.checkNotNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        new DataOutputStream(out).writeLong(offset);
        SshString.writeValue(data, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpWrite(this);
    }

}
