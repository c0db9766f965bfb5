package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * Base exception of the SFTP component.
 */
public class SftpException extends IOException {

    public SftpException(String message) {
        super(message);
    }

    public SftpException(String message, Throwable cause) {
        super(message, cause);
    }

    public SftpException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns {@code throwable} itself if it is an SftpException, else an SftpException caused by it.
     */
    public static SftpException wrap(Throwable throwable) {
        // An existing SftpException is returned as is rather than wrapped a second time.
        if (throwable instanceof SftpException) {
            return (SftpException) throwable;
        }
        // The message of the throwable is kept; a null throwable throws NullPointerException here.
        return new SftpException(throwable.getMessage(), throwable);
    }
}
