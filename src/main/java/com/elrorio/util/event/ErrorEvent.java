package com.elrorio.util.event;

import com.elrorio.util.Preconditions;

/**
 * Base class for events through which subscribers report errors.
 */
public abstract class ErrorEvent extends Event {

    protected String message;
    protected Throwable cause;

    /**
     * @param bus {@link EventBus bus} where this event is used.
     */
    protected ErrorEvent(EventBus bus) {
        super(bus);
    }

    /**
     * @param error error cause
     */
    public void setError(Throwable error) {
        setErrorMessage(null, error);
    }

    /**
     * @param message error message
     * @param error   error cause
     */
    public void setErrorMessage(String message, Throwable error) {
        this.message = message;
        Preconditions.checkNotNull(error);
        cause = error;
        setHandled();
    }

    /**
     * Called in non-accept methods of implementing class to throw an exception if error occurred and was handled.
     *
     * @throws EventException if an error was reported, carrying the error message if one was given
     */
    protected void throwIfError() throws EventException {
        if (strict || cause != null) {
            if (message != null) {
                throw new EventException(message, cause);
            } else {
                throw new EventException(cause);
            }
        }
    }

    /**
     * Called in non-accept methods of implementing class to make sure that error event was handled.
     *
     * @throws UnhandledErrorException if no error was reported
     */
    protected void throwIfUnhandled() throws UnhandledErrorException {
        if (!handled) {
            throw new UnhandledErrorException();
        }
    }
}
