/*
 * Unchecked exception that Event.checkHandled raises when an event was never marked handled; it
 * keeps that event for getEvent.
 */
package com.elrorio.util.event;

import com.elrorio.util.Preconditions;

public class UnhandledEventException extends RuntimeException {

    private final Event event;

    public UnhandledEventException(Event event) {
        this(null, null, event);
    }

    public UnhandledEventException(String message, Event event) {
        this(message, null, event);
    }

    public UnhandledEventException(Throwable cause, Event event) {
        this(cause == null ? null : cause.toString(), cause, event);
    }

    public UnhandledEventException(String message, Throwable cause, Event event) {
        super(message, cause);
        // Every other constructor delegates here, so each path runs the event through
        // Preconditions.checkNotNull before storing it.
        Preconditions.checkNotNull(event);
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

}
