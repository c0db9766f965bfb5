/*
 * Smtp.disconnect fires this after closing and clearing its connection fields, outside its lock,
 * with the host name.
 */
package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
  * Fired when the SMTP client has disconnected.
  *
  */
public class SmtpDisconnectedEvent extends EventObject {

    private String hostname;

    public SmtpDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
