package com.elrorio.inet.ipclient;

import java.util.EventObject;

/**
 * <p>Event fired when an <code>IpClient</code> has disconnected.</p>
 *
 * @see com.elrorio.inet.ipclient.IpClientListener
 */
public class IpClientDisconnectedEvent extends EventObject {

    /**
     * Hostname and port are stored as given; nothing checks them, and no method changes them after
     * construction.
     */
    private String hostname;
    private int port;

    /**
     * Constructor.
     *
     * @param source   the client that fired the event
     * @param hostname hostname of the connection
     * @param port     port of the connection
     */
    public IpClientDisconnectedEvent(Object source, String hostname, int port) {
        // EventObject rejects a null source with IllegalArgumentException, so the firing client
        // has to pass itself.
        super(source);
        this.hostname = hostname;
        this.port = port;
    }

    /**
     * Returns the hostname of the connection.
     *
     * @return hostname of the connection
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Returns the port of the connection.
     *
     * @return port of the connection
     */
    public int getPort() {
        return port;
    }
}
