/*
 * Adds reads of a single byte or into a buffer region to the writing side of ByteSink.
 */
package com.elrorio.util.net.channel;

public interface ByteChannel extends ByteSink {

    int read() throws ChannelException;

    int read(byte[] b, int off, int len) throws ChannelException;
}
