package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * This class defines an object that allows multiple TelnetTask objects to be
 * combined to form an automated telnet session.
 * <p/>
 * Tasks in the script are linked in the same order in which they were added
 * to the script. A task that has a <i>start prompt</i> is not executed when it
 * is activated; a task without a start prompt is executed as soon as it is
 * activated.
 * <p/>
 * If a TelnetScriptListener is added to the TelnetScript with the
 * addTelnetScriptListener() method, then it will be notified when any task
 * within the script is started, completed, times out or fails. This
 * information is delivered via the TelnetTaskStartEvent,
 * TelnetTaskTimeoutEvent, TelnetTaskEndEvent or TelnetTaskFailedEvent.
 */
public class TelnetScript implements Serializable {

    /**
     * Head of linked list of tasks in this TelnetScript
     */
    TelnetTask firstTask = null;

    /**
     * Reference to the end of the current linked list of tasks
     */
    TelnetTask lastTask = null;

    /**
     * Current Telnet connection.
     */
    Telnet telnet = null;

    // Supports TelnetScriptListener sub-interface.
    private transient Vector listeners = null;

    // Terminator sequence to be assigned to tasks added to this script. This
    // will be null if no terminator has been set.
    private String terminator;

    // Debug messages, stored encoded
    private static final String[] DEBUG_MESSAGES = { decode(""), decode("") };

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // the listeners are not serialized, so a deserialized script starts with none
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.listeners = new Vector();
    }

    public TelnetScript(Telnet telnet) {

        this.listeners = new Vector();

        this.telnet = telnet;

        return;
    }

    public TelnetScript(Telnet telnet, String terminator) {
        this(telnet);

        this.terminator = terminator;

        return;
    }

    /**
     * Returns whether the script contains no tasks.
     *
     * @return true if the script has no tasks, otherwise false.
     */
    public boolean isEmpty() {
        return this.firstTask == null;
    }

    /**
     * Clears the current order of the tasks.
     */
    public void clear() {
        this.firstTask = null;
        this.lastTask = null;

        return;
    }

    public void addTask(TelnetTask task) {
        synchronized (this) {

            task.setScript(this);

            // If this script has a terminator, then assign it to this task
            if (terminator != null) {

                task.setTerminator(terminator);
            }

            if (!this.isEmpty()) {
                // Append the task to the end of the linked list
                task.previous = this.lastTask;
                task.next = null;
                this.lastTask = task;
                this.lastTask.previous.next = this.lastTask;

                // If the previous task is complete, then activate the new
                // task immediately
                if (this.lastTask.previous.isComplete()) {
                    this.lastTask.setStatus(1);
                    this.telnet.addTelnetListener(this.lastTask);
                    // Execute immediately unless the task waits for a start
                    // prompt
                    if (this.lastTask.getStartPrompt() == null) {
                        this.lastTask.execute();
                    }
                }
            } else {
                this.firstTask = task;
                this.lastTask = this.firstTask;
                this.firstTask.setStatus(1);

                // The first task is added as a telnet listener
                this.telnet.addTelnetListener(this.firstTask);

                // The first task is executed immediately unless it waits for
                // a start prompt
                if (this.firstTask.getStartPrompt() == null) {
                    this.firstTask.execute();
                }
            }
        }

    }

    public TelnetTask getTask(String name) {
        boolean found = false;
        TelnetTask temp = null;

        synchronized (this) {
            temp = this.firstTask;

            // Iterate over all the tasks in this script
            while (temp != null) {

                // Get the name of the current task
                String taskName = temp.getName();

                // If name has not been set for this task, then skip this task
                if (taskName == null) {

                    temp = temp.next;

                    //Else, if the taskName is the task that is being looked for
                } else if (taskName.equals(name)) {

                    found = true;
                    break;
                } else {

                    temp = temp.next;
                }
            }
        }

        // The task we are looking for is in the linked list
        if (found) {
            return temp;
        } else {

            return null;
        }
    }

    /**
     * Adds a TelnetScriptListener to this object.
     *
     * @param listener Listener to add to this object.
     */
    public synchronized void addTelnetScriptListener(TelnetScriptListener listener) {
        this.listeners.addElement(listener);

        return;
    }

    /**
     * Removes a TelnetScriptListener from this object.
     *
     * @param listener Listener to remove from this object.
     */
    public synchronized void removeTelnetScriptListener(TelnetScriptListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.removeElement(listener);
        }

        return;
    }

    /**
     * Causes starting of a task to be reported to registered listeners.
     * <p/>
     * It is important to note that the call to this method does not
     * <i>cause</i> the task to start.
     *
     * @param task Task whose start will be reported.
     */
    protected void fireTaskStart(TelnetTask task) {
        Vector listeners = null;
        TelnetTaskStartEvent event = null;

        event = new TelnetTaskStartEvent(this, task);
        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            // Notify all the listeners of this script 'Telnet Script Listener'
            // objects
            ((TelnetScriptListener) listeners.elementAt(i)).taskStart(event);
        }

        return;
    }

    /**
     * Causes timing out of a task to be reported to registered listeners.
     *
     * @param task Task whose timing out will be reported.
     */
    protected void fireTaskTimeout(TelnetTask task) {
        Vector listeners = null;
        TelnetTaskTimeoutEvent event = null;

        event = new TelnetTaskTimeoutEvent(this, task);
        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            // Notify all the listeners of this script 'Telnet Script Listener'
            // objects
            ((TelnetScriptListener) listeners.elementAt(i)).taskTimeout(event);
        }

        return;
    }

    /**
     * Causes completion of a task to be reported to registered listeners.
     * <p/>
     * It is important to note that the call to this method does not
     * <i>cause</i> the task to complete. This method merely reports the
     * occurrence of a task's completion to listeners.
     *
     * @param task Task whose completion will be reported.
     */
    protected void fireTaskEnd(TelnetTask task) {
        Vector listeners = null;
        TelnetTaskEndEvent event = null;

        this.telnet.debug(DEBUG_MESSAGES[0]);
        event = new TelnetTaskEndEvent(this, task);

        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            // Notify all the listeners of this script 'Telnet Script Listener'
            // objects
            ((TelnetScriptListener) listeners.elementAt(i)).taskEnd(event);
        }
        this.telnet.debug(DEBUG_MESSAGES[1]);

        return;
    }

    /**
     * Causes a task failed event to be sent to the registered listeners.
     *
     * @param task Task whose failure will be reported.
     */
    protected void fireTaskFailed(TelnetTask task, Exception e) {
        Vector listeners = null;
        TelnetTaskFailedEvent event = null;

        event = new TelnetTaskFailedEvent(this, task, e);
        synchronized (this) {
            listeners = (Vector) this.listeners.clone();
        }

        for (int i = 0; i < listeners.size(); i++) {
            // Notify all the listeners of this script 'Telnet Script Listener'
            // objects
            ((TelnetScriptListener) listeners.elementAt(i)).taskFailed(event);
        }

        return;
    }

    /**
     * Determines whether this object is in a completed state or not.
     *
     * @return true if object is complete, otherwise false.
     */
    public boolean isComplete() {
        synchronized (this) {
            if (this.lastTask == null || this.lastTask.isComplete()) {
                return true;
            } else {
                return false;
            }
        }
    }

}
