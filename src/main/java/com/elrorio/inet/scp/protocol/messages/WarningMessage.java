/*
 * Non-null warning text, kept as its own type apart from FatalErrorMessage though both hold only a
 * message.
 */
package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.Preconditions;

public final class WarningMessage implements Message {

    public final String message;

    public WarningMessage(String message) {
        Preconditions.checkNotNull(message);
        this.message = message;
    }

}
