/*
 * Implements every SmtpListener callback as a no-op, so a listener can subclass it and override
 * only the events it needs.
 */
package com.elrorio.inet.smtp;

/**
  * Empty adapter for SMTP events.
  *
  */
public  class SmtpAdapter implements SmtpListener {

    public void connected(SmtpConnectedEvent event)    { }
    public void disconnected(SmtpDisconnectedEvent event)    { }
    public void commandSent(SmtpCommandEvent event)     { }
    public void responseReceived(SmtpResponseEvent event) { }
}
