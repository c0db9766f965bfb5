package com.elrorio.inet.nntp;

import com.elrorio.util.ExceptionWrapper;

/**
 * Thrown when errors occur during an NNTP session. It may wrap the exception
 * that caused it, returned by <code>getException()</code>.
 */
public class NntpException extends Exception implements ExceptionWrapper {

    private Exception cause;

    public NntpException(String message) {
        super(message);
    }

    public NntpException(String message, Exception cause) {
        this(message);
        // Stored in a field of its own rather than passed to super, so getCause() returns null;
        // getException() returns it.
        this.cause = cause;
    }

    public Exception getException() {
        return cause;
    }
}
