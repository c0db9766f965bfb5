/*
 * Opens an ScpConnection that runs a given command line; dispose releases the connector itself.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.util.net.channel.TransportException2;

public interface ClientConnector {

    ScpConnection connect(CommandLine commandLine) throws TransportException2;

    void dispose();

}
