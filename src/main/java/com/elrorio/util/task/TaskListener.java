/*
 * Callbacks from Task.run: taskStarted before execute, taskFailed on any throwable, and taskDone
 * after the running flag is cleared.
 */
package com.elrorio.util.task;

public interface TaskListener {

    void taskStarted(Task task);

    void taskFailed(Task task, Throwable e);

    void taskDone(Task task);
}
