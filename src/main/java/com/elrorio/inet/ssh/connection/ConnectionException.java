package com.elrorio.inet.ssh.connection;

import java.io.IOException;

/**
 * Thrown when the server refuses a channel or a request of the connection protocol.
 */
public class ConnectionException extends IOException {

    /**
     * An IOException, so callers of the I/O methods handle refusals and transport failures
     * together.
     */
    public ConnectionException(String message) {
        super(message);
    }
}
