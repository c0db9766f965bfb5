package com.elrorio.inet.ssh;

import java.util.EventListener;

/**
 * Listener for the progress of the tasks of a SshScript.
 */
public interface SshScriptListener extends EventListener
{
    /**
     * Called when a task starts running, before its command is sent.
     */
    public void taskStart(SshTaskStartEvent e);

    public void taskTimeout(SshTaskTimeoutEvent e);

    public void taskEnd(SshTaskEndEvent e);

    public void taskFailed(SshTaskFailedEvent e);
}
