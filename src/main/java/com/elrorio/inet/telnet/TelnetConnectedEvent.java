package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The Telnet connection has been opened.
 */
public class TelnetConnectedEvent extends EventObject {
    /**
     * Carries only its source; listeners get it through TelnetListener.connected.
     */
    public TelnetConnectedEvent(final Object source) {
        super(source);
    }
}
