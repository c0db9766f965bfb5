/*
 * Visitor side of SFTP request handling: each Dispatchable request calls back the method for its
 * own type through accept, and the implementation returns the response packet. For example,
 * SshFxpMkdir.accept passes itself to onSshFxpMkdir. Any IOException a method throws is passed on
 * by accept to its caller.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * Handles the request packets of SFTP; each method returns the response packet.
 */
public interface PacketDispatcher {

    /**
     * There is one method per request type; adding a request type means adding a method here,
     * which every implementation must then provide before it compiles again.
     */
    SftpPacket onSshFxpInit(SshFxpInit packet) throws IOException;

    SftpPacket onSshFxpOpen(SshFxpOpen packet) throws IOException;

    SftpPacket onSshFxpClose(SshFxpClose packet) throws IOException;

    SftpPacket onSshFxpRead(SshFxpRead packet) throws IOException;

    SftpPacket onSshFxpWrite(SshFxpWrite packet) throws IOException;

    SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpOpendir(SshFxpOpendir packet) throws IOException;

    SftpPacket onSshFxpReaddir(SshFxpReaddir packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpMkdir(SshFxpMkdir packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpRealpath(SshFxpRealpath packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;

}
