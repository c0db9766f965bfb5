package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.net.Socket;

/**
 * Opens the data connection of an FTP/S transfer, in passive or active mode.
 */
interface FtpsClient$DataConnector {
    /**
     * Sends the command that starts the transfer and returns the connected
     * data socket.
     *
     * @param command the command, e.g. a list, retrieve or store command
     * @return the data socket
     * @throws FtpException if the data connection could not be opened
     */
    Socket openConnection(String command) throws FtpException;

    /**
     * Releases what the connector holds beside the returned socket.
     */
    void close();
}
