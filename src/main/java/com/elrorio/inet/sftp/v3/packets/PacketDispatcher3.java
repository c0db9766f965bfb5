package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * Handles the request packets of SFTP version 3, which adds the link requests.
 */
public interface PacketDispatcher3 extends PacketDispatcher {

    /**
     * Each handler takes one request and returns an SftpPacket as its result.
     */
    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;

}
