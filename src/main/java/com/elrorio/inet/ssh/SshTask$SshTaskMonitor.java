/*
 * Background thread guarding one task: while it runs, it counts elapsed time in one-second steps
 * and, once the end-prompt timeout is reached, flags the owner, cancels the task and fires a
 * timeout event.
 */
package com.elrorio.inet.ssh;

class SshTask$SshTaskMonitor extends Thread
{
    private SshTask task = null;
    final SshTask owner;
    
    public SshTask$SshTaskMonitor(SshTask owner, SshTask task)
    {
        super();
        this.owner = owner;
        
        this.task = task;
    }
    
    // Checks once a second and cancels the task when its end prompt timeout has elapsed
    @Override
    public void run()
    {
        long count = 0;
        while(task.isRunning())
        {
            try { Thread.sleep(1000); }
            catch(Exception e) { }
            // Adds a fixed 1000 per pass, so a 2500 ms timeout triggers on the third pass, at
            // 3000.
            count += 1000;
            
            if(count >= task.getEndPromptTimeout())
            {
                owner.timeoutOccurred = true;        
                task.cancel();
                owner.script.fireTaskTimeout(task);
            }
        }        
    }    
    
}
