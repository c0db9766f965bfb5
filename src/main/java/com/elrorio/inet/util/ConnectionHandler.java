/*
 * Contract for a connection that can be closed and asked whether it already is.
 */
package com.elrorio.inet.util;

public interface ConnectionHandler {

    void close();

    boolean isClosed();

}
