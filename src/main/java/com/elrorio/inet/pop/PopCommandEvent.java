package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when a <i>Pop</i> client has sent a command.
 */
public class PopCommandEvent extends EventObject {
    /* command line sent */
    private final String command;

    /**
     * Constructs a <i>PopCommandEvent</i>.
     * 
     * @param source
     *            the <i>Pop</i> client that fires the event
     * @param command
     *            command line sent
     */
    public PopCommandEvent(final Object source, final String command) {
        // EventObject rejects a null source with IllegalArgumentException; the command is kept
        // exactly as sent, without its CRLF.
        super(source);
        this.command = command;
    }

    /**
     * Returns the command line sent.
     */
    public String getCommand() {
        return command;
    }
}
