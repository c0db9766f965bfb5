package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
  * Fired when the SMTP client has received a response line.
  *
  */
public class SmtpResponseEvent extends EventObject {

    private String response;

    /**
     * A single reply line; a multiline reply fires one event per line.
     */
    public SmtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
