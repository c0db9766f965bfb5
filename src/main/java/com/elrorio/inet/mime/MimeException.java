package com.elrorio.inet.mime;

import com.elrorio.util.ExceptionWrapper;

/**
 * Thrown when a MIME message or header cannot be built or parsed.
 */
public class MimeException extends Exception implements ExceptionWrapper {

    public MimeException(String msg) {
        super(msg);
    }

    public MimeException(String msg, Exception exception) {
        this(msg);
        // The cause sits in this class's own field, not Throwable's, so getCause() stays null;
        // getException() returns it.
        this.cause = exception;
    }

    public Exception getException() {
        return cause;
    }

    private Exception cause;
}
