package com.elrorio.util.event;

/**
 * Exception reporting an error posted to an {@link ErrorEvent}.
 */
public class EventException extends Exception {

    public EventException() {
    }

    public EventException(String message) {
        super(message);
    }

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }

    public EventException(Throwable cause) {
        super(cause);
    }
}
