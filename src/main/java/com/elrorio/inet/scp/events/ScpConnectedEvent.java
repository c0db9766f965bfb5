/*
 * Event carrying the host and port of a connection on an Scp source; accept routes it to the
 * listener's connected callback, so listeners need no instanceof checks.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Preconditions;

public final class ScpConnectedEvent extends ScpEvent {

    private String host;
    private int port;

    public ScpConnectedEvent(Scp source, String host, int port) {
        super(source);
        Preconditions.checkNotNull(host);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void accept(ScpEventListener listener) {
        listener.connected(this);
    }

}
