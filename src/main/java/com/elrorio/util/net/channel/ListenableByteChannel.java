/*
 * A byte sink that takes ByteStreamListener registrations, which may fail with ChannelException.
 */
package com.elrorio.util.net.channel;

public interface ListenableByteChannel extends ByteSink {

    void addListener(ByteStreamListener byteStreamListener) throws ChannelException;
}
