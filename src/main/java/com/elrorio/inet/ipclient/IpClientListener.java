package com.elrorio.inet.ipclient;

/**
 * <p>Listener for the connection events of an <code>IpClient</code>.</p>
 *
 * @see com.elrorio.inet.ipclient.IpClient
 */
public interface IpClientListener {

    /**
     * Called when the client has connected.
     *
     * @param event the connected event
     */
    void connected(IpClientConnectedEvent event);

    /**
     * Called when the client has disconnected.
     *
     * @param event the disconnected event
     */
    void disconnected(IpClientDisconnectedEvent event);
}
