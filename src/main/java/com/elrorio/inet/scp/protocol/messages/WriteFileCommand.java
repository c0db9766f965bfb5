/*
 * Command subclass adding nothing to path and flag; callers branch on its type.
 */
package com.elrorio.inet.scp.protocol.messages;

public final class WriteFileCommand extends Command {

    public WriteFileCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }

}
