package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.Preconditions;

/**
 * A request to the SCP peer, as parsed from its command line.
 */
public abstract class Command {

    public final String path;
    public final boolean preserveFileAttributes;

    protected Command(String path, boolean preserveFileAttributes) {
        // The path must not be null; the subclass alone tells which kind of request this is.
        Preconditions.checkNotNull(path);
        this.path = path;
        this.preserveFileAttributes = preserveFileAttributes;
    }

}
