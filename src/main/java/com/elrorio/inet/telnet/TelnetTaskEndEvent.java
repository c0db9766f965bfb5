package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * A task of a TelnetScript has received its end prompt.
 */
public class TelnetTaskEndEvent extends EventObject {
    /**
     * Transient, so a deserialized event returns null from getTask.
     */
    private final transient TelnetTask task;

    public TelnetTaskEndEvent(final Object source, final TelnetTask task) {
        super(source);
        this.task = task;
    }

    public TelnetTask getTask() {
        return task;
    }
}
