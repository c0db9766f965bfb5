/*
 * Smtp calls these synchronously on its own thread, iterating over a copy of its listener list.
 */
package com.elrorio.inet.smtp;

/**
  * Listener for SMTP events.
  *
  */
public interface SmtpListener {

    public void connected(SmtpConnectedEvent event);
    public void disconnected(SmtpDisconnectedEvent event);
    public void commandSent(SmtpCommandEvent event);
    public void responseReceived(SmtpResponseEvent event);
}
