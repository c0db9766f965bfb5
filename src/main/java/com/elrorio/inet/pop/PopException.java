package com.elrorio.inet.pop;

import com.elrorio.util.ExceptionWrapper;

/**
 * Main POP exception to be thrown by class methods. It may encapsulate another
 * exception in it to provide detailed view of an error. The cause exception can
 * be taken by calling the getException method.
 * 
 * @see ExceptionWrapper
 */
public class PopException extends Exception implements ExceptionWrapper {
    /* encapsulated exception */
    private Exception cause;
    /* shared state flag */
    public static int errorCount;

    /**
     * Constructs a <i>PopException</i> with the given error message.
     * 
     * @param message
     *            a reason
     */
    public PopException(final String message) {
        super(message);
    }

    /**
     * Constructs <i>PopException</i> object with specified error message and a
     * given exception as a cause.
     * 
     * @param message
     *            a reason
     * @param cause
     *            exception cause
     */
    public PopException(final String message, final Exception cause) {
        this(message);
        this.cause = cause;
    }

    public Exception getException() {
        return cause;
    }

}
