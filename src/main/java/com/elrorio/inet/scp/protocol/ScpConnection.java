package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * A connection to an SCP peer: the byte streams of the session and the protocol messages read from them.
 */
public interface ScpConnection extends Connection {

    /**
     * Reads the next protocol message from the peer.
     */
    Message read() throws IOException;

}
