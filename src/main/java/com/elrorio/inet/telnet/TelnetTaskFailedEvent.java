/*
 * Reports a TelnetTask whose command could not be sent; TelnetTask.execute first cancels the task,
 * then passes it with the caught exception to TelnetScript.fireTaskFailed.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * A task of a TelnetScript could not send its command.
 */
public class TelnetTaskFailedEvent extends EventObject {
    private final transient TelnetTask task;
    private final Exception exception;

    public TelnetTaskFailedEvent(final Object source, final TelnetTask task, final Exception exception) {
        super(source);
        this.task = task;
        this.exception = exception;
    }

    public TelnetTask getTask() {
        return task;
    }

    public Exception getException() {
        return exception;
    }
}
