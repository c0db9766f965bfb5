/*
 * Callbacks for when a connection opens and closes, either of which may fail with
 * ConnectionException2.
 */
package com.elrorio.util.net.channel;

public interface ConnectionHandler {

    /**
     * A shared instance that ignores both events.
     */
    ConnectionHandler NONE = new NoOpConnectionHandler();

    void onOpen(Connection2 connection) throws ConnectionException2;

    void onClose(Connection2 connection) throws ConnectionException2;
}
