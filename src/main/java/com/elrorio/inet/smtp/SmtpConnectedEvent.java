/*
 * Smtp.connect fires this with its host name once the streams exist and before it reads the
 * greeting.
 */
package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
  * Fired when the SMTP client has connected.
  *
  */
public class SmtpConnectedEvent extends EventObject {

    private String hostname;

    public SmtpConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
