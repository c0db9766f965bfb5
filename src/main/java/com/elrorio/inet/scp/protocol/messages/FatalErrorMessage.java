/*
 * Non-null fatal error text; ScpOperation reads it when the source reports failure and writes it
 * to abort a transfer.
 */
package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.Preconditions;

public final class FatalErrorMessage implements Message {

    public final String message;

    public FatalErrorMessage(String message) {
        Preconditions.checkNotNull(message);
        this.message = message;
    }

}
