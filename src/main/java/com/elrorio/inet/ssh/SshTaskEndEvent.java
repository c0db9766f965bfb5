/*
 * Pairs the source that fired it with the SshTask that has ended, for SshScriptListener.taskEnd.
 */
package com.elrorio.inet.ssh;

import java.util.EventObject;

public class SshTaskEndEvent extends EventObject
{
    private SshTask task = null;
    
    public SshTaskEndEvent(Object source, SshTask task)
    {
        super(source);
        
        this.task = task;
    }
    
    public SshTask getTask() { return task; }
}
