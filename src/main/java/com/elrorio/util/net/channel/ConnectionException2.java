/*
 * An IOException for failures in connection handling, with the usual constructors and a wrap
 * helper.
 */
package com.elrorio.util.net.channel;

import java.io.IOException;

public class ConnectionException2 extends IOException {

    public static ConnectionException2 wrap(Throwable t) {
        // Returns t unchanged if it is already a ConnectionException2. Otherwise, while
        // ChannelException.active is false, it wraps t as the cause of a new one.
        return (!ChannelException.active && !(t instanceof ConnectionException2)) ? new ConnectionException2(t) : (ConnectionException2) t;
    }

    public ConnectionException2() {
    }

    public ConnectionException2(String message) {
        super(message);
    }

    public ConnectionException2(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionException2(Throwable cause) {
        super(cause);
    }
}
