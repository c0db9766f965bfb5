/*
 * Keeps a doubly linked queue of SshTask objects bound to one Ssh connection and reports their
 * progress to registered SshScriptListeners. Adding a task links it after the tail; if it is the
 * first task, or its predecessor is already complete, it is marked active and registered as a
 * listener on the Ssh, and it executes at once when it has no start prompt. The fire methods copy
 * the listener vector under the lock and call listeners outside it. isComplete reflects only the
 * last task.
 */
package com.elrorio.inet.ssh;

import java.io.Serializable;
import java.util.Vector;

public class SshScript
    implements Serializable
{
    /**
     * Head of the chain; null means the script is empty, which is what isEmpty tests.
     */
    SshTask firstTask = null;
    /**
     * Tail of the chain; new tasks are appended here and isComplete reads it.
     */
    SshTask lastTask = null;
    Ssh ssh = null;
    
    private transient Vector listeners = new Vector();      
    private boolean closed = false;
    /**
     * When non-null, overrides the terminator of every task added; the one-argument constructor
     * leaves it null so tasks keep their own.
     */
    private String terminator;        
    
    public SshScript(Ssh ssh)
    {
        this.ssh = ssh;
    }
    
    public SshScript(Ssh ssh, String terminator)
    {
        this(ssh);
                
        this.terminator = terminator;
    }
    
    public boolean isEmpty()
    {
        return firstTask == null;
    }
    
    public void addTask(SshTask task)
    {
        synchronized(this)
        {
            task.setScript(this);
            if(terminator != null)
                task.setTerminator(terminator);

            if(isEmpty() == false)
            {
                // Link the new task back to the old tail, move the tail, then use
                // lastTask.previous (the old tail) to point forward at it.
                task.previous = lastTask;
                task.next = null;
                lastTask = task;
                lastTask.previous.next = lastTask;
                
                // A task whose predecessor is still running is only linked here; its status and
                // listener registration are left untouched.
                if(lastTask.previous.isComplete())
                {
                    lastTask.setStatus(SshTask.ACTIVE);
                    ssh.addSshListener(lastTask);
                    // A task with a start prompt is registered but not executed here.
                    if(lastTask.getStartPrompt() == null)
                        lastTask.execute();
                }
            } else
            {
                // On an empty script the task becomes both head and tail and is always activated.
                firstTask = task;
                lastTask = firstTask;
                firstTask.setStatus(SshTask.ACTIVE);                
                ssh.addSshListener(firstTask);
                if(firstTask.getStartPrompt() == null)
                    firstTask.execute();
            }

        }
    }
    
    /**
     * Scans from the head and returns the first task whose name equals the argument, or null;
     * tasks without a name never match.
     */
    public SshTask getTask(String name)
    {
        SshTask task = null;
        
        synchronized(this)
        {                
            SshTask tmp = firstTask;
                    
            while(tmp != null)
            {
                String remark = tmp.getName();     
                if(remark != null && remark.equals(name))
                {
                    task = tmp;
                    break;
                }
                tmp = tmp.next;
            }
        }
        
        return task;
    }   
    
    /**
     * Drops the chain only; the tasks stay registered as Ssh listeners and are not cancelled.
     */
    public void clear()
    {
        firstTask = null;
        lastTask = null;
    }
    
    public synchronized void addSshScriptListener(SshScriptListener l)
    {
        listeners.addElement(l);
    }
    
    public synchronized void removeSshScriptListener(SshScriptListener l)
    {
        if(listeners.contains(l))
            listeners.removeElement(l);
    }
    
    protected void fireTaskStart(SshTask task)
    {
        SshTaskStartEvent e = new SshTaskStartEvent(this, task);
        Vector v;
        synchronized(this)
        {
            // Snapshot so callbacks run without holding the lock and listeners may add or remove
            // themselves during delivery.
            v = (Vector)listeners.clone();
        }        
            
                

        for(int i = 0; i < v.size(); i++)
            ((SshScriptListener)v.elementAt(i)).taskStart(e);
    }
    
    protected void fireTaskTimeout(SshTask task)
    {
        SshTaskTimeoutEvent e = new SshTaskTimeoutEvent(this, task);
        Vector v;
        synchronized(this)
        {
            v = (Vector)listeners.clone();
        }        
            
                

        for(int i = 0; i < v.size(); i++)
            ((SshScriptListener)v.elementAt(i)).taskTimeout(e);
    }
    
    protected void fireTaskEnd(SshTask task)
    {
        SshTaskEndEvent e = new SshTaskEndEvent(this, task);
        Vector v;
        synchronized(this)
        {
            v = (Vector)listeners.clone();
        }        
            
                

        for(int i = 0; i < v.size(); i++)
            ((SshScriptListener)v.elementAt(i)).taskEnd(e);
    }

    protected void fireTaskFailed(SshTask task, Exception ex)
    {
        SshTaskFailedEvent e = new SshTaskFailedEvent(this, task, ex);
        
        Vector v;
        synchronized(this)
        {
            v = (Vector)listeners.clone();
        }
        
        for(int i = 0; i < v.size(); i++)
            ((SshScriptListener)v.elementAt(i)).taskFailed(e);
    }
    
    /**
     * An empty script counts as complete.
     */
    public boolean isComplete()
    {
        synchronized(this)
        {
            return (lastTask == null ? true : lastTask.isComplete());
        }
    }    
}
