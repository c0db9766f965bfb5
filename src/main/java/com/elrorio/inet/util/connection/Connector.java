/*
 * Declares a source of connections bound to an address and port, with a readable and settable
 * timeout and a close step.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;

public interface Connector {
    String getAddress();

    int getPort();

    long getTimeout() throws IOException;

    void setTimeout(long milliseconds) throws IOException;

    Connection openConnection() throws IOException;

    void close();
}
