package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte stream connection, as opened by a {@link Connector}.
 */
public interface Connection {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * Declares no checked exception, unlike the stream getters.
     */
    void close();

    boolean isClosed();
}
