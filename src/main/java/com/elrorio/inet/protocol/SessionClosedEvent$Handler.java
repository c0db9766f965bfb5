/*
 * Callback through which subscribers are notified with a SessionClosedEvent.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Subscriber;

public interface SessionClosedEvent$Handler extends Subscriber {
    void handle(SessionClosedEvent evt);
}
