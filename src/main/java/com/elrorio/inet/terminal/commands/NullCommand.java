/*
 * A do-nothing command: execute and send both ignore their arguments. Passing it where a
 * ControlCommand is expected changes neither the screen nor the output, and all callers share one
 * instance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Empty implementation of the {@link ControlCommand} interface.
 */
public class NullCommand implements ControlCommand {

    private static final NullCommand instance = new NullCommand();

    public static NullCommand getInstance() {
        return instance;
    }

    private NullCommand() {
    }

    public void execute(int[] parameters, Terminal term) {
    }

    public void send(int[] parameters, Terminal term) {
    }

}
