package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * A control character or control sequence of a terminal.
 */
public interface ControlCommand {
    /**
     * Performs the command received by the terminal.
     *
     * @param parameters the numeric parameters of the sequence, may be null or empty
     * @param term       the terminal
     */
    void execute(int[] parameters, Terminal term);

    /**
     * Sends the command to the remote host.
     *
     * @param parameters the numeric parameters, may be null or empty
     * @param term       the terminal
     */
    void send(int[] parameters, Terminal term);
}
