/*
 * A connection that sends typed messages and may fail with ChannelException.
 */
package com.elrorio.util.net.channel;

public interface MessageSink<M> extends Connection2 {

    void send(M message) throws ChannelException;
}
