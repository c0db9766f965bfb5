/*
 * Models the SFTP handle packet, which wraps an opaque handle byte string. readFrom reads a
 * request id and then the handle, and goes through a private constructor that sets the id. writeTo
 * writes the superclass fields and then the handle. It does not implement Dispatchable, so it has
 * no accept method.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket {

    public static final int TYPE = 102;

    /**
     * Not copied: the constructor stores the caller's array and getHandle returns it, so both
     * share any changes.
     */
    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpHandle(id, SshString.readValue(in));
    }

    private SshFxpHandle(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    public SshFxpHandle(byte[] handle) {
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
