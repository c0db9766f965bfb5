package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that a {@link PacketDispatcher} handles.
 */
public interface Dispatchable {

    /**
     * Hands this packet to the matching method of {@code dispatcher}.
     *
     * @return the response packet
     */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;

}
