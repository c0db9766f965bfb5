/*
 * Event passed to NntpListener.connected, holding the source client and the server hostname.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when a <code>Nntp</code> client has connected.
 */
public class NntpConnectedEvent extends EventObject {

    private String hostname;

    /**
     * Hostname is stored unchecked, so a null hostname reaches getHostname.
     */
    public NntpConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
