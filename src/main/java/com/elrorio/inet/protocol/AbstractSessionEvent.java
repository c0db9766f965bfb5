/*
 * Base for session events: the session is passed in as the event's bus, and fire dispatches to
 * subscribers.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Event;

public abstract class AbstractSessionEvent extends Event {

    protected AbstractSessionEvent(Session session) {
       super(session);
    }

    public Session getSession() {
        return (Session) getBus();
    }

    public void fire() {
        dispatchToSubscribers();
    }
}
