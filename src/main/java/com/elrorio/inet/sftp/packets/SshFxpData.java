/*
 * Models the SFTP data packet, which carries a block of bytes. readFrom decodes a request id and a
 * length-prefixed byte string, and writeTo appends that string after the superclass fields.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {

    public static final int TYPE = 103;

    private final byte[] data;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpData(id, SshString.readValue(in));
    }

    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Copies length bytes starting at offset into a fresh array, so the caller may reuse its
     * buffer. For example, offset 4 and length 3 on a 10-byte array keeps bytes 4 to 6. A negative
     * length or a range past the array's end throws.
     */
    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        return "";
    }

}
