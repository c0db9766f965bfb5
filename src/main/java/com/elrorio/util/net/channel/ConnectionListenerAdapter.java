/*
 * Ignores both outcomes, so subclasses override only the callback they need.
 */
package com.elrorio.util.net.channel;

public class ConnectionListenerAdapter<C extends Connection2> implements ConnectionListener<C> {

    public void onConnect(ConnectionRequest<C> request, C connection) {
    }

    public void onError(ConnectionRequest<C> request, Throwable t) {
    }
}
