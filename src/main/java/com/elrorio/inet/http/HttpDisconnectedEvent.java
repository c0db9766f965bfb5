package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * <b>HttpDisconnectedEvent</b> is fired when a <code>Http</code> client has disconnected.
 */
public class HttpDisconnectedEvent extends EventObject {

    private String url;

    /**
     * Create a new <code>HttpDisconnectedEvent</code>.
     *
     * @param source the client that fired the event
     * @param url the URL of the request
     */
    public HttpDisconnectedEvent(Object source, String url) {
        super(source);

        // Kept as passed without validation; getURL hands back the same string, null included,
        // that the firing client supplied.
        this.url = url;
    }

    /**
     * Returns the URL of the request.
     *
     * @return the URL of the request
     */
    public String getURL() {
        return url;
    }

}
