package com.elrorio.inet.ssh.transport;

import java.io.IOException;

/**
 * An error of the SSH transport layer.
 */
public class TransportException extends IOException {

    /**
     * The message names the failure, such as an unsupported algorithm or an unexpected message
     * type.
     */
    public TransportException(String message) {
        super(message);
    }

    public TransportException(Throwable cause) {
        super(cause);
    }
}
