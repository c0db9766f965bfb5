package com.elrorio.inet.ssh;

import java.io.IOException;

/**
 * Base exception of the SSH component.
 */
public class SshException extends IOException {

    /**
     * Being an IOException, it can be thrown wherever IOException is declared.
     */
    public SshException(String message) {
        super(message);
    }
}
