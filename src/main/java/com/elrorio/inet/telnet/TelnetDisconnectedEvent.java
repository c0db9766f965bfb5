package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The Telnet connection has been closed.
 */
public class TelnetDisconnectedEvent extends EventObject {
    /**
     * Carries only its source; listeners get it through TelnetListener.disconnected.
     */
    public TelnetDisconnectedEvent(final Object source) {
        super(source);
    }
}
