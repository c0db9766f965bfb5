package com.elrorio.util.event;

/**
 * Intercepts {@link InterceptableEvent interceptable events} dispatched on an {@link EventBus}.
 *
 * @param <H> {@link InterceptableEvent} type this intercepts
 */
public interface Interceptor<H extends InterceptableEvent> {

    /**
     * Method called to intercept events.
     *
     * @param event intercepted event
     * @param bus   bus, that dispatch event
     * @return true to stop dispatching to the remaining events
     * @throws InterceptorException if event or its interception are incompatible
     */
    boolean intercept(H event, EventBus bus) throws InterceptorException;

    /**
     * Called after dispatching when no call of {@link #intercept(InterceptableEvent, EventBus)} returned true.
     *
     * @throws InterceptorException if finishing fails
     */
    void finish() throws InterceptorException;
}
