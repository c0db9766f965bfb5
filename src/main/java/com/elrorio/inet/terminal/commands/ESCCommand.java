package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Cancel a sequence and resets the sequence parser of the instance of Terminal.
 * <p/>
 * ESC can be sent to a Terminal object, in order to reset the parser state.  This is useful to prevent the passage
 * of junk characters after a cancelled escape sequence.
 */
public class ESCCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";
    private static final ESCCommand instance = new ESCCommand();

    public static ESCCommand getInstance() {
        return instance;
    }

    private ESCCommand() {
    }

    @Override
    public void execute(int[] parameters, Terminal term) {
        term.newSequence();
    }

    @Override
    public void send(int[] parameters, Terminal term) {
        term.send(CANONICAL_FORM);
    }

}
