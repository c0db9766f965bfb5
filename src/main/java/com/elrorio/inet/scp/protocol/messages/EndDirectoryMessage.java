/*
 * Fieldless marker message whose meaning lies wholly in its type.
 */
package com.elrorio.inet.scp.protocol.messages;

public final class EndDirectoryMessage implements Message {

}
