/*
 * A ChannelException subtype for read failures, with the usual message and cause constructors.
 */
package com.elrorio.util.net.channel;

public class ChannelReadException extends ChannelException {

    public ChannelReadException() {
    }

    public ChannelReadException(String message) {
        super(message);
    }

    public ChannelReadException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChannelReadException(Throwable cause) {
        super(cause);
    }
}
