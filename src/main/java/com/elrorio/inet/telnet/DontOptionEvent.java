package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The remote host asks this side to disable an option (DONT).
 */
public class DontOptionEvent extends EventObject {
    private final TelnetOption option;

    /**
     * Telnet builds one for each DONT received. Listeners reply through the send methods, usually
     * sendWontOption.
     */
    public DontOptionEvent(final Object source, final TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
