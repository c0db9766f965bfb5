/*
 * Event passed to NntpListener.disconnected, holding the source client and the server hostname.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when a <code>Nntp</code> client has disconnected.
 */
public class NntpDisconnectedEvent extends EventObject {

    private String hostname;

    /**
     * A null source is rejected by EventObject; the hostname is not checked.
     */
    public NntpDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
