package com.elrorio.inet.ssh.transport;

/**
 * The server's host key was rejected or its signature did not verify.
 */
public class InvalidHostKeyException extends TransportException {

    /**
     * Extends TransportException, so handlers for that type catch it too.
     */
    public InvalidHostKeyException(String message) {
        super(message);
    }
}
