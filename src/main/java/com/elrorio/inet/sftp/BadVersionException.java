package com.elrorio.inet.sftp;

/**
 * Thrown when the server answers the initialisation with another protocol version than the client's.
 */
public class BadVersionException extends SftpException {

    public BadVersionException(int clientVersion, int serverVersion) {
        // The message is the client version, a space, then the server version, for example "3 4".
        super(clientVersion + " " + serverVersion);
    }
}
