/*
 * Same fields as every Command; the class alone separates it from the single-file read.
 */
package com.elrorio.inet.scp.protocol.messages;

public final class ReadFilesCommand extends Command {

    public ReadFilesCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }

}
