/*
 * A ChannelException subtype for connection failures, with the usual message and cause
 * constructors. The message-and-cause form sets the cause through ChannelException.
 */
package com.elrorio.util.net.channel;

public class ChannelConnectException extends ChannelException {

    public ChannelConnectException() {
    }

    public ChannelConnectException(String message) {
        super(message);
    }

    public ChannelConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChannelConnectException(Throwable cause) {
        super(cause);
    }
}
