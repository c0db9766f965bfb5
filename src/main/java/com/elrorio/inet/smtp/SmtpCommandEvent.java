package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
  * Fired when the SMTP client has sent a command.
  *
  */
public class SmtpCommandEvent extends EventObject {

    private String command;

    /**
     * The command as passed to writeCommand, without the CRLF.
     */
    public SmtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
