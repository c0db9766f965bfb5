package com.elrorio.inet.ssh.authentication;

import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * <p>Definition of the base authentication Exception.  All authentication methods will have a specific sub-type of
 * this exception.
 */
public class AuthenticationException extends IOException {

    private Throwable cause;

    /**
     * Creates a AuthenticationException instance.
     */
    public AuthenticationException() {
    }

    /**
     * Creates a AuthenticationException instance with the given message.
     *
     * @param message the detail message of this Exception.
     */
    public AuthenticationException(String message) {
        super(message);
    }

    /**
     * Creates a AuthenticationException instance with the given cause.
     *
     * @param cause the Throwable cause of this Exception.
     */
    public AuthenticationException(Throwable cause) {
        super();
        Preconditions.checkNotNull(cause);
        this.cause = cause;
    }

    /**
     * Returns this exception's cause.
     *
     * @return Throwable instance or null.
     */
    @Override
    public Throwable getCause() {
        return cause;
    }
}
