package com.elrorio.inet.telnet;

import java.util.EventListener;

/**
 * Receives the task events of a TelnetScript.
 */
public interface TelnetScriptListener extends EventListener {
    void taskStart(TelnetTaskStartEvent event);

    void taskTimeout(TelnetTaskTimeoutEvent event);

    void taskEnd(TelnetTaskEndEvent event);

    /**
     * Sent when a command could not be sent; the task is already cancelled.
     */
    void taskFailed(TelnetTaskFailedEvent event);
}
