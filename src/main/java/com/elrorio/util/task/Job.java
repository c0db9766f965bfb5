/*
 * A Runnable unit of work that can report whether it is running or done, and can be cancelled.
 */
package com.elrorio.util.task;

public interface Job extends Runnable {

    boolean isRunning();

    boolean isDone();

    void cancel();

}
