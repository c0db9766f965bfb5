/*
 * Transport error signalling a failed key exchange, carrying either a message or a cause.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * The key exchange failed.
 */
public class KeyExchangeException extends TransportException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Throwable cause) {
        super(cause);
    }
}
