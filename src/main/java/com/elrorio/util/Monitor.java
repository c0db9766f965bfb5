package com.elrorio.util;

/**
 * A flag that threads can wait on. The monitor object itself is the lock that
 * waiters synchronize on; every change notifies them.
 */
public class Monitor {

    /**
     * stopped turns true only when a set flag is cleared; clearing a clear flag leaves it alone.
     */
    private boolean set;
    private boolean stopped;
    private boolean paused;

    public Monitor(boolean set) {
        this.set = set;
    }

    public synchronized boolean isSet() {
        return set;
    }

    /**
     * Sets the flag. Clearing a set flag marks the monitor as stopped;
     * setting it again starts it anew.
     */
    public synchronized void set(boolean value) {
        if (value) {
            stopped = false;
        } else if (set) {
            stopped = true;
        }
        set = value;
        // Notifies on every change, so waiters in waitFor and waitUntil recheck their condition.
        notifyAll();
    }

    /**
     * Waits until the flag is set or the timeout passes.
     *
     * @return whether the flag is set
     */
    public synchronized boolean waitFor(long timeoutInMillis) {
        // The end time is fixed and left is recomputed after each wakeup; a timeout of 0 or less
        // returns the current state without waiting.
        long end = System.currentTimeMillis() + timeoutInMillis;
        for (long left = timeoutInMillis; !set && left > 0; left = end - System.currentTimeMillis()) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and returns the state as it stands.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return set;
    }

    /**
     * Waits until the monitor has stopped or the timeout passes.
     *
     * @return whether the monitor has stopped
     */
    public synchronized boolean waitUntil(long timeoutInMillis) {
        long end = System.currentTimeMillis() + timeoutInMillis;
        for (long left = timeoutInMillis; !stopped && left > 0; left = end - System.currentTimeMillis()) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return stopped;
    }

    /**
     * Pausing affects only isActive; waitFor still returns once the flag is set.
     */
    public synchronized void pause() {
        paused = true;
        notifyAll();
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * @return whether the flag is set and the monitor is not paused
     */
    public synchronized boolean isActive() {
        return set && !paused;
    }
}
