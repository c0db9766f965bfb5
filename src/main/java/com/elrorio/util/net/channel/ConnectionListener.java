/*
 * Reports how a ConnectionRequest ended: with the opened connection or with the failure.
 */
package com.elrorio.util.net.channel;

public interface ConnectionListener<C extends Connection2> {

    void onConnect(ConnectionRequest<C> request, C connection);

    void onError(ConnectionRequest<C> request, Throwable t);
}
