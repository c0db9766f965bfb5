/*
 * Command carrying path and attribute flag; distinguished from the file write only by its class.
 */
package com.elrorio.inet.scp.protocol.messages;

public final class WriteDirectoryCommand extends Command {

    public WriteDirectoryCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }

}
