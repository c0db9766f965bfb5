package com.elrorio.inet.http;

/**
 * Listener for the events of a <code>Http</code> client.
 *
 * @see HttpAdapter
 */
public interface HttpListener {

    /**
     * Called when the client has connected to the server.
     *
     * @param evt the connected event
     */
    void connected(HttpConnectedEvent evt);

    /**
     * Called when the client has disconnected from the server.
     *
     * @param evt the disconnected event
     */
    void disconnected(HttpDisconnectedEvent evt);

    /**
     * Called while request or response data is transferred.
     *
     * @param evt the progress event
     */
    void progress(HttpProgressEvent evt);

}
