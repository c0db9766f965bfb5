package com.elrorio.util.event;

/**
 * Exception signifying that one of the event handlers failed during event processing.
 */
public class HandlerException extends Exception {

    public HandlerException() {
    }

    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(Throwable cause) {
        super(cause);
    }

    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
