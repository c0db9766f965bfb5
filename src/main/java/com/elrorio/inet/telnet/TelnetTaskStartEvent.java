package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * A task of a TelnetScript has sent its command.
 */
public class TelnetTaskStartEvent extends EventObject {
    /**
     * Transient, so getTask returns null after deserialization.
     */
    private final transient TelnetTask task;

    public TelnetTaskStartEvent(final Object source, final TelnetTask task) {
        super(source);
        this.task = task;
    }

    public TelnetTask getTask() {
        return task;
    }
}
