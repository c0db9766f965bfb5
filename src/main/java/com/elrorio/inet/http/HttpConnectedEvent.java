package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * <b>HttpConnectedEvent</b> is fired when a <code>Http</code> client has connected.
 */
public class HttpConnectedEvent extends EventObject {

    /**
     * Stored as given with no check, so getURL returns exactly the string the client passed in,
     * null included.
     */
    private String url;

    /**
     * Create a new <code>HttpConnectedEvent</code>.
     *
     * @param source the client that fired the event
     * @param url the URL of the request
     */
    public HttpConnectedEvent(Object source, String url) {
        super(source);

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
