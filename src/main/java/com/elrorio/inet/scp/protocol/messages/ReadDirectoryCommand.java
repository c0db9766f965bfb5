/*
 * Command with a path and attribute flag; only its class tells it apart from its sibling commands.
 */
package com.elrorio.inet.scp.protocol.messages;

public final class ReadDirectoryCommand extends Command {

    public ReadDirectoryCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }

}
