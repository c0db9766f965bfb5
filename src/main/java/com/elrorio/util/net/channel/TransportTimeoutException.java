/*
 * A TransportException2 subtype with only a no-argument constructor, so it carries no message or
 * cause.
 */
package com.elrorio.util.net.channel;

public class TransportTimeoutException extends TransportException2 {
}
