package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The remote host asks this side to enable an option (DO).
 */
public class DoOptionEvent extends EventObject {
    private final TelnetOption option;

    /**
     * Telnet builds one for each DO received. Listeners reply with sendWillOption or
     * sendWontOption.
     */
    public DoOptionEvent(final Object source, final TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
