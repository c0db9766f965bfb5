/*
 * Pairs the source that fired it with the SshTask that is starting, for
 * SshScriptListener.taskStart.
 */
package com.elrorio.inet.ssh;

import java.util.EventObject;

public class SshTaskStartEvent extends EventObject
{
    private SshTask task = null;
    
    public SshTaskStartEvent(Object source, SshTask task)
    {
        super(source);
        
        this.task = task;
    }
    
    public SshTask getTask() { return task; }
}
