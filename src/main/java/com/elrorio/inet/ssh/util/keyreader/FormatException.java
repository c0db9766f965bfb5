package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;

/**
 * A private key file is not in the expected format.
 */
public class FormatException extends IOException {

    /**
     * Because this is an IOException, it passes through methods declared to throw IOException.
     */
    public FormatException(String message) {
        super(message);
    }
}
