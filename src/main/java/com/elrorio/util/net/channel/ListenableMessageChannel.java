/*
 * A message sink that takes MessageListener registrations, which may fail with ChannelException.
 */
package com.elrorio.util.net.channel;

public interface ListenableMessageChannel<M> extends MessageSink<M> {

    void addListener(MessageListener<M> messageListener) throws ChannelException;
}
