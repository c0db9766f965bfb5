/*
 * Makes the terminal's G0 character set the active one through term.setCharSet(term.getG0()) and
 * sends the fixed CANONICAL_FORM, ignoring args; one shared instance serves every terminal.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class SICommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";
    private static final SICommand instance = new SICommand();

    public static SICommand getInstance() {
        return instance;
    }

    private SICommand() {
    }

    public void execute(int[] args, Terminal term) {
        term.setCharSet(term.getG0());
    }

    public void send(int[] args, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}
