/*
 * An IOException for transport failures, with the usual constructors and a wrap helper.
 */
package com.elrorio.util.net.channel;

import java.io.IOException;

public class TransportException2 extends IOException {

    public static TransportException2 wrap(Throwable t) {
        // Returns t unchanged if it is already a TransportException2. Otherwise, while
        // ChannelException.active is false, it wraps t as the cause of a new one.
        return (!ChannelException.active && !(t instanceof TransportException2)) ? new TransportException2(t) : (TransportException2) t;
    }

    public TransportException2() {
    }

    public TransportException2(String message) {
        super(message);
    }

    public TransportException2(String message, Throwable cause) {
        super(message, cause);
    }

    public TransportException2(Throwable cause) {
        super(cause);
    }
}
