/*
 * Command subclass with no fields of its own; its type is its meaning.
 */
package com.elrorio.inet.scp.protocol.messages;

public final class ReadFileCommand extends Command {

    public ReadFileCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }

}
