/*
 * Carries one chunk of received text to TelnetListeners; TelnetTask appends each chunk to its
 * buffer before testing its prompts.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * Text received from the remote host.
 */
public class TelnetDataReceivedEvent extends EventObject {
    private final String data;

    public TelnetDataReceivedEvent(final Object source, final String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
