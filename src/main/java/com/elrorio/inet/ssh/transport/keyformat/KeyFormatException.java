package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * A public key or signature blob could not be encoded or decoded.
 */
public class KeyFormatException extends TransportException {

    /**
     * Extends TransportException, so key and signature errors fail the transport like other
     * transport errors.
     */
    public KeyFormatException(String message) {
        super(message);
    }

    public KeyFormatException(Throwable cause) {
        super(cause);
    }
}
