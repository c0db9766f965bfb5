package com.elrorio.inet.scp.protocol.messages;

import java.util.List;

/**
 * The path and options of the command that starts SCP on the remote side.
 */
public final class CommandLine {

    public final String path;
    public final List<CommandOption> options;

    public CommandLine(String path, List<CommandOption> options) {
        // Both values are stored as given; a null options list makes CommandOption.in throw.
        this.path = path;
        this.options = options;
    }

}
