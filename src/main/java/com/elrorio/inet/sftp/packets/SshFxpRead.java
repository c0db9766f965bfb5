/*
 * Holds a read request on an open handle: a byte-string handle, a 64-bit offset and a 32-bit
 * length. readFrom and writeTo keep that field order, and accept sends the packet to the
 * dispatcher's onSshFxpRead.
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

public class SshFxpRead extends SftpPacket implements Dispatchable {

    public static final int TYPE = 5;

    /**
     * The handle is kept as raw bytes with no text encoding. The same array is returned by
     * getHandle.
     */
    private final byte[] handle;
    private final long offset;
    private final int length;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // DataInputStream reads 8 big-endian bytes straight from in without buffering ahead, so
        // the following length read starts at the right byte.
        long offset = new DataInputStream(in).readLong();
        SftpPacket packet = new SshFxpRead(handle, offset, SshUint32.readIntFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        // The wrapping DataOutputStream writes the 8 big-endian offset bytes directly to out,
        // keeping them ahead of the length.
        new DataOutputStream(out).writeLong(offset);
        SshUint32.writeIntTo(length, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRead(this);
    }

}
