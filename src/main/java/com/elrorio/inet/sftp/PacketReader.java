package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads SFTP packets (uint32 length, byte type, data) from a stream. Each packet type is read by the
 * packet class registered for it, through {@link SftpPacket#readFrom(InputStream, Class, String)}.
 */
public class PacketReader {

    private final InputStream in;
    /**
     * Raw classes keyed by packet type; every access is guarded by this object's lock.
     */
    private final Map<Integer, Class> packets = new HashMap<Integer, Class>();

    public PacketReader(InputStream in) {
        Preconditions.checkNotNull(in);
        this.in = in;
    }

    public synchronized void registerPacket(int code, Class type) {
        Preconditions.checkNotNull(type);
        packets.put(code, type);
    }

    public synchronized void unregisterPacket(int code) {
        packets.remove(code);
    }

    public synchronized boolean knowsPacket(int code) {
        return packets.containsKey(code);
    }

    /**
     * Reads the next packet.
     *
     * @param charsetName the charset of the strings in the packet
     * @throws SftpException if the packet is empty, of an unregistered type or can't be read
     */
    public SftpPacket readPacket(String charsetName) throws IOException {
        int length = SshUint32.readIntFrom(in);
        // A packet must hold at least its type byte. A length above Integer.MAX_VALUE arrives
        // negative and is rejected here.
        if (length < 1) {
            throw new SftpException("Bad packet length: " + length);
        }
        // The whole packet is read before parsing, so the stream always stops at a packet
        // boundary.
        byte[] data = IoUtils.readFully(new byte[length], in);
        // The mask keeps the type in 0..255, whatever the sign of the byte.
        int type = data[0] & 0xff;
        Class packetClass;
        // Only the lookup is locked; concurrent readPacket calls on the same stream are not
        // serialized.
        synchronized (this) {
            packetClass = packets.get(type);
        }
        if (packetClass == null) {
            throw new SftpException("Unknown packet type: " + type);
        }
        // The packet class parses only the body that follows the type byte.
        return SftpPacket.readFrom(new ByteArrayInputStream(data, 1, length - 1), packetClass, charsetName);
    }

    public void close() {
        IoUtils.closeQuietly(in);
    }
}
