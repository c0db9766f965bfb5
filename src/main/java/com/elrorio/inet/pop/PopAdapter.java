package com.elrorio.inet.pop;

/**
 * Default adapter that allows to listen to only specific events, leaving the
 * remainder processing to a default behaviour, namely to do nothing.
 */
public class PopAdapter implements PopListener {

    /**
     * @see PopConnectedEvent
     */
    public void connected(PopConnectedEvent event) {
    }

    /**
     * @see PopDisconnectedEvent
     */
    public void disconnected(PopDisconnectedEvent event) {
    }

    /**
     * @see PopMessageEvent
     */
    public void messageRetrieved(PopMessageEvent event) {
    }

    /**
     * @see PopMessageProgressEvent
     */
    public void progress(PopMessageProgressEvent event) {
    }

    /**
     * @see PopCommandEvent
     */
    public void commandSent(PopCommandEvent event) {
    }

    /**
     * @see PopResponseEvent
     */
    public void responseReceived(PopResponseEvent event) {
    }
}
