package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SFTP packets to a stream, each preceded by its uint32 length.
 */
public class PacketWriter {

    private final OutputStream out;

    public PacketWriter(OutputStream out) {
        Preconditions.checkNotNull(out);
        this.out = out;
    }

    /**
     * Writes {@code packet} and flushes the stream.
     *
     * @param charsetName the charset of the strings in the packet
     */
    public synchronized void writePacket(SftpPacket packet, String charsetName) throws IOException {
        Preconditions.checkNotNull(packet);
        // The packet is buffered first because its length has to be written before it.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        packet.writeTo(data, charsetName);
        SshUint32.writeIntTo(data.size(), out);
        data.writeTo(out);
        out.flush();
    }

    public void close() {
        IoUtils.closeQuietly(out);
    }
}
