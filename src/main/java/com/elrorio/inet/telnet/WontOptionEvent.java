package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The remote host refuses or disables an option (WONT).
 */
public class WontOptionEvent extends EventObject {
    private final TelnetOption option;

    /**
     * Carries the option the remote host refuses or disables; TelnetTask ignores these.
     */
    public WontOptionEvent(final Object source, final TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
