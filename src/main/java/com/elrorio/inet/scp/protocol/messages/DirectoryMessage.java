/*
 * Immutable SCP message naming a directory entry and its mode, both checked non-null by
 * Preconditions before they are stored.
 */
package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.Preconditions;

public final class DirectoryMessage implements Message {

    public final String name;
    public final String mode;

    public DirectoryMessage(String name, String mode) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(mode);
        this.name = name;
        this.mode = mode;
    }

}
