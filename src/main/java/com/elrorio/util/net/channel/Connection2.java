package com.elrorio.util.net.channel;

import com.elrorio.util.net.Endpoint;

import java.util.Map;

/**
 * Base connection interface. Specifies the behaviour that every
 * connection must have.
 */
public interface Connection2 {

    long creationTime();

    Endpoint localAddress();

    Endpoint remoteAddress();

    Map<Object, Object> attributes();

    boolean closed();

    void close();
}
