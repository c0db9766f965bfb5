/*
 * Session event dispatched on its session; accept casts each subscriber to
 * SessionClosedEvent$Handler and passes itself.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Subscriber;

public class SessionClosedEvent extends AbstractSessionEvent
{
    public SessionClosedEvent(Session session)
    {
        super(session);
    }

    @Override
    protected void accept(Subscriber subscriber)
    {
        ((SessionClosedEvent$Handler) subscriber).handle(this);
    }
}
