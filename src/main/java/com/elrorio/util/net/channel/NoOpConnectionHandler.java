/*
 * The package-private handler behind ConnectionHandler.NONE, which ignores open and close and
 * never throws.
 */
package com.elrorio.util.net.channel;

final class NoOpConnectionHandler implements ConnectionHandler {

    public void onOpen(Connection2 connection) {
    }

    public void onClose(Connection2 connection) {
    }
}
