package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Logger;
import com.elrorio.util.Logger$Level;

import java.io.PrintStream;

/**
 * The logger of an SSH connection.
 */
public class SshLogger extends Logger {

    /**
     * Level and stream go unchanged to Logger; this class adds no behaviour of its own.
     */
    public SshLogger(Logger$Level level, PrintStream stream) {
        super(level, stream);
    }
}
