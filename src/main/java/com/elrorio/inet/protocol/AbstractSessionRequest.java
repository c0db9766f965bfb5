/*
 * Base for requests aimed at a session, which is stored as the event's bus and cast back by
 * getSession.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Event;

public abstract class AbstractSessionRequest extends Event {

    public static int requestCounter = 0;

    protected AbstractSessionRequest(Session session) {
        super(session);
    }

    public Session getSession() {
        return (Session) getBus();
    }
}
