/*
 * Immutable SCP message giving a file's non-null name and its length in bytes, which is stored as
 * given.
 */
package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.Preconditions;

public final class FileMessage implements Message {

    public final String name;
    public final long length;

    public FileMessage(String name, long length) {
        Preconditions.checkNotNull(name);
        this.name = name;
        this.length = length;
    }

}
