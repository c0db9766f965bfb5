/*
 * Session contract: an event bus tied to a replaceable connection, closable, and itself a
 * CloseSessionsEvent handler.
 */
package com.elrorio.inet.protocol;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventBus;

public interface Session extends EventBus, CloseSessionsEvent$Handler {

    Connection getConnection();
    void setConnection(Connection connection);

    void close();
    boolean isClosed();
}
