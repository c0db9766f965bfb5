package com.elrorio.util.net.channel;

/**
 * {@link Acceptor#accept()} returns the next accepted connection.
 *
 * @param <C> Connection
 */
public interface Acceptor<C extends Connection2> {

    C accept() throws TransportException2;
}
