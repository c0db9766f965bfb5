/*
 * Makes the terminal's G1 character set the active one through term.setCharSet(term.getG1()) and
 * sends the fixed CANONICAL_FORM, ignoring args; one shared instance serves every terminal.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class SOCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";
    private static final SOCommand instance = new SOCommand();

    public static SOCommand getInstance() {
        return instance;
    }

    private SOCommand() {
    }

    public void execute(int[] args, Terminal term) {
        term.setCharSet(term.getG1());
    }

    public void send(int[] args, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}
