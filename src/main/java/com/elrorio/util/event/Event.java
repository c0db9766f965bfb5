package com.elrorio.util.event;

import java.util.List;

/**
 * Base class for all events used in framework.
 * <p/>
 * Manages association of event to a bus and provides helper methods to handle event completeness.
 * Event completeness means that {@link #setHandled()} is called.
 */
public abstract class Event {

    protected final EventBus bus;
    protected boolean handled;

    /**
     * @param bus {@link EventBus bus} where this events is used.
     */
    public Event(EventBus bus) {
        this.bus = bus;
    }

    /**
     * @return {@link EventBus Bus} where this event is used
     */
    public EventBus getBus() {
        return bus;
    }

    /**
     * @return true if {@link #setHandled()} was called
     */
    protected boolean isHandled() {
        return handled;
    }

    /**
     * Marks this event as handled, so no exceptions should be thrown.
     */
    protected void setHandled() {
        handled = true;
    }

    /**
     * @throws UnhandledEventException if this event was not marked as handled
     */
    protected void checkHandled() {
        if (!handled) {
            throw new UnhandledEventException(this);
        }
    }

    /**
     * Passes this event to each subscriber registered on the bus for its class; failures are ignored.
     */
    protected void dispatchToSubscribers() {
        boolean strict = Event.strict;
        try {
            List subscribers = bus.getSubscribers(getClass());
            if (subscribers == null) return;
            for (int i = 0, len = subscribers.size(); i < len; i++) {
                accept((Subscriber) subscribers.get(i));
                if (strict) return;
            }
        } catch (Exception ignored) {
        }
    }

    protected abstract void accept(Subscriber subscriber);

    public static boolean strict;
}
