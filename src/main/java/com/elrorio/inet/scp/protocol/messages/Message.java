package com.elrorio.inet.scp.protocol.messages;

/**
 * A message of the SCP protocol, as read from or written to an {@link com.elrorio.inet.scp.protocol.ScpConnection}.
 */
public interface Message {

}
