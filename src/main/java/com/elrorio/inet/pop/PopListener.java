package com.elrorio.inet.pop;

/**
 * Listener of the events of a <i>Pop</i> client.
 * 
 * @see PopAdapter
 */
public interface PopListener {

    /**
     * @see PopConnectedEvent
     */
    void connected(PopConnectedEvent event);

    /**
     * @see PopDisconnectedEvent
     */
    void disconnected(PopDisconnectedEvent event);

    /**
     * @see PopMessageEvent
     */
    void messageRetrieved(PopMessageEvent event);

    /**
     * @see PopMessageProgressEvent
     */
    void progress(PopMessageProgressEvent event);

    /**
     * @see PopCommandEvent
     */
    void commandSent(PopCommandEvent event);

    /**
     * @see PopResponseEvent
     */
    void responseReceived(PopResponseEvent event);
}
