package com.elrorio.inet.telnet;

/**
 * Thrown when a TelnetTask did not receive its prompt in time; the message is the task's name.
 */
public class TelnetTaskTimeoutException extends TelnetException {
    public TelnetTaskTimeoutException(final TelnetTask task) {
        // The message is the task name only; no cause is attached.
        super(task.getName());
    }
}
