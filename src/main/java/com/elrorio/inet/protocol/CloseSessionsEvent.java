/*
 * Event raised on any event bus rather than a single session; fire dispatches it to subscribers.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventBus;
import com.elrorio.util.event.Subscriber;

public class CloseSessionsEvent extends Event
{
    public CloseSessionsEvent(EventBus eventbus)
    {
        super(eventbus);
    }

    public void fire()
    {
        dispatchToSubscribers();
    }

    /**
     * Unchecked cast: a subscriber that is not a CloseSessionsEvent$Handler makes dispatch throw
     * ClassCastException.
     */
    @Override
    protected void accept(Subscriber subscriber)
    {
        ((CloseSessionsEvent$Handler) subscriber).handle(this);
    }
}
