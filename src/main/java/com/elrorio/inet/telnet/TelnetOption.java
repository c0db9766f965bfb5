package com.elrorio.inet.telnet;

/**
 * A Telnet option, identified by its option code (RFC 855).
 */
public class TelnetOption {
    private final int optionCode;

    /**
     * Any int is accepted as the code; nothing checks its range.
     */
    public TelnetOption(final int optionCode) {
        this.optionCode = optionCode;
    }

    public int getOptionCode() {
        return optionCode;
    }
}
