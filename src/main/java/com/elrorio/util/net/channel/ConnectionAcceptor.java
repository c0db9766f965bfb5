/*
 * An acceptor that is bound to an endpoint and can be shut down.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.net.Endpoint;

public interface ConnectionAcceptor<C extends Connection2> extends Acceptor<C> {

    Endpoint getEndpoint();

    void shutdown();
}
