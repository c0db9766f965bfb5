package com.elrorio.util.net.channel;

import java.io.IOException;

/**
 * ChannelException wraps {@link Throwable} caught in Channel operations and
 * communicates it as {@link IOException}.
 *
 * @see IOException
 */
public class ChannelException extends IOException {

    public static boolean active = false;

    public static ChannelException wrap(Throwable t) {
        return (!active && !(t instanceof ChannelException)) ? new ChannelException(t) : (ChannelException) t;
    }

    public ChannelException() {
    }

    public ChannelException(String s) {
        super(s);
    }

    public ChannelException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public ChannelException(Throwable cause) {
        initCause(cause);
    }
}
