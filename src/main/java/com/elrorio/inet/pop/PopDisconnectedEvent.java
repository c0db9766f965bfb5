package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when a <i>Pop</i> client has disconnected.
 */
public class PopDisconnectedEvent extends EventObject {
    /* POP server name */
    private final String hostname;

    /**
     * Constructs a <i>PopDisconnectedEvent</i>.
     * 
     * @param source
     *            the <i>Pop</i> client that fires the event
     * @param hostname
     *            POP server name
     */
    public PopDisconnectedEvent(final Object source, final String hostname) {
        // EventObject rejects a null source; Pop fires this from disconnect even when closing the
        // connection failed.
        super(source);
        this.hostname = hostname;
    }

    /**
     * Returns the POP server name.
     */
    public String getHostname() {
        return hostname;
    }
}
