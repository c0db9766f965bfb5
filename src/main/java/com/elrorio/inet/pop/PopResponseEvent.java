package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when a <i>Pop</i> client has received a response line.
 */
public class PopResponseEvent extends EventObject {
    /* response line received */
    private final String response;

    /**
     * Constructs a <i>PopResponseEvent</i>.
     * 
     * @param source
     *            the <i>Pop</i> client that fires the event
     * @param response
     *            response line received
     */
    public PopResponseEvent(final Object source, final String response) {
        super(source);
        // The line is kept exactly as given; null is not rejected here, so getResponse may return
        // null.
        this.response = response;
    }

    /**
     * Returns the response line received.
     */
    public String getResponse() {
        return response;
    }
}
