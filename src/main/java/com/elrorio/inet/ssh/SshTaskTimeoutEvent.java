/*
 * Pairs the source that fired it with the SshTask whose wait timed out, for
 * SshScriptListener.taskTimeout.
 */
package com.elrorio.inet.ssh;

import java.util.EventObject;

public class SshTaskTimeoutEvent extends EventObject
{
    private SshTask task = null;
    
    public SshTaskTimeoutEvent(Object source, SshTask task)
    {
        super(source);
        
        this.task = task;
    }
    
    public SshTask getTask() { return task; }
}
