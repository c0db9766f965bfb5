package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The remote host offers to enable an option (WILL).
 */
public class WillOptionEvent extends EventObject {
    private final TelnetOption option;

    /**
     * Carries the option the remote host offers; TelnetTask ignores these events.
     */
    public WillOptionEvent(final Object source, final TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
