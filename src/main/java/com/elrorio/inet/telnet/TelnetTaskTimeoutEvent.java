package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * A task of a TelnetScript did not receive its prompt in time.
 */
public class TelnetTaskTimeoutEvent extends EventObject {
    /**
     * Transient, so a deserialized event has no task.
     */
    private final transient TelnetTask task;

    public TelnetTaskTimeoutEvent(final Object source, final TelnetTask task) {
        super(source);
        this.task = task;
    }

    public TelnetTask getTask() {
        return task;
    }
}
