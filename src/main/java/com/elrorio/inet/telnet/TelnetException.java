package com.elrorio.inet.telnet;

import com.elrorio.util.ExceptionWrapper;

/**
 * Main Telnet exception. It may encapsulate the exception that caused it; the
 * cause can be taken by calling the getException method.
 *
 * @see ExceptionWrapper
 */
public class TelnetException extends Exception implements ExceptionWrapper {
    /* encapsulated exception */
    private Exception cause;

    public TelnetException(final String message) {
        super(message);
    }

    /**
     * The cause is kept only in this field and not passed to Exception, so getCause returns null.
     */
    public TelnetException(final String message, final Exception cause) {
        this(message);
        this.cause = cause;
    }

    /**
     * Null when built with the message-only constructor.
     */
    public Exception getException() {
        return cause;
    }
}
