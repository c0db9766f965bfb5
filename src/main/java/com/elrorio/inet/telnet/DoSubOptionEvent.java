package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The remote host sent a subnegotiation (SB ... SE) for an option.
 */
public class DoSubOptionEvent extends EventObject {
    private final TelnetOption option;

    /**
     * Fired after the parameters up to IAC SE have been skipped. It holds only the option, not the
     * parameters.
     */
    public DoSubOptionEvent(final Object source, final TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
