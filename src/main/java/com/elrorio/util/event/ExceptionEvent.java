package com.elrorio.util.event;

import com.elrorio.util.Preconditions;

/**
 * Event through which a {@link HandlerException} is posted to be thrown by the code that dispatched the event.
 * <p/>
 * When exception is reported by {@link #setException(HandlerException)} {@link #hasException()} returns true and
 * {@link #throwException()} throws this exception.
 */
public abstract class ExceptionEvent extends Event {

    private HandlerException exception;

    protected ExceptionEvent(EventBus bus) {
        super(bus);
    }

    /**
     * Assign exception which will be thrown.
     *
     * @param exception exception instance to be thrown
     */
    public void setException(HandlerException exception) {
        Preconditions.checkNotNull(exception);
        this.exception = exception;
        setHandled();
    }

    /**
     * @return true if some exception has been posted to event, and thus should be processed
     */
    protected boolean hasException() {
        return isHandled();
    }

    /**
     * Called in non-accept methods of implementing class to throw exception if {@link #hasException()} returns true.
     *
     * @throws HandlerException posted exception to be thrown
     */
    protected void throwException() throws HandlerException {
        if (strict || hasException()) {
            throw exception;
        }
    }
}
