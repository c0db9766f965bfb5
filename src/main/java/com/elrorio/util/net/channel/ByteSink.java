/*
 * A connection that accepts outgoing bytes, singly or from a slice of an array, and can flush
 * them.
 */
package com.elrorio.util.net.channel;

public interface ByteSink extends Connection2 {

    void write(byte b) throws ChannelException;

    void write(byte[] b, int off, int len) throws ChannelException;

    void flush() throws ChannelException;
}
