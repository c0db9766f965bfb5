/*
 * Checked exception that the filter factories throw when an expression cannot be parsed; it keeps
 * the original error as its cause.
 */
package com.elrorio.util.filter;

public class FilterException extends Exception {

    private final Throwable cause;

    public FilterException() {
        this(null, null);
    }

    public FilterException(String message) {
        this(message, null);
    }

    /**
     * Copies the cause's message, so passing a null cause throws NullPointerException here.
     */
    public FilterException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public FilterException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

}
