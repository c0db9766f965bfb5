/*
 * Callback through which subscribers receive a CloseSessionsEvent when it is dispatched.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.event.Subscriber;

public interface CloseSessionsEvent$Handler extends Subscriber
{
    public abstract void handle(CloseSessionsEvent closesessionsevent);
}
