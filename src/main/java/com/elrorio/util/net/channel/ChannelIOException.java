/*
 * A ChannelException subtype with only a no-argument constructor, so it carries no message or
 * cause.
 */
package com.elrorio.util.net.channel;

public class ChannelIOException extends ChannelException {
}
