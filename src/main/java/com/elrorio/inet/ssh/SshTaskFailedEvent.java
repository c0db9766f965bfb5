/*
 * Event carrying a failed task and the exception behind it; SshScript.fireTaskFailed builds these
 * with itself as source.
 */
package com.elrorio.inet.ssh;

import java.util.EventObject;

public class SshTaskFailedEvent extends EventObject
{
    private SshTask task = null;
    private Exception exception = null;
    
    public SshTaskFailedEvent(Object source, SshTask task, Exception exception)
    {
        super(source);
        
        this.task = task;
        this.exception = exception;
    }
    
    public SshTask getTask() { return task; }
    public Exception getException() { return exception; }
}
