/*
 * A message sink that can also receive messages, one per call.
 */
package com.elrorio.util.net.channel;

public interface MessageChannel<M> extends MessageSink<M> {

    M receive() throws ChannelException;
}
