/*
 * Base class for named jobs. run() sets the running state, calls onStart, notifies the listener
 * and runs the subclass's execute. Any throwable is logged and passed to onError and the listener,
 * then onDone runs, the state is cleared and taskDone is sent. The state Monitor backs isRunning,
 * isDone, the wait methods and await. The cancelFlag Monitor only records cancellation, and run
 * never reads it.
 */
package com.elrorio.util.task;

import com.elrorio.util.Monitor;
import com.elrorio.util.Preconditions;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Task implements Job {
    protected final String name;
    /**
     * await takes this monitor's lock and waits on it, so code that notifies waiters must
     * synchronize on the same object.
     */
    protected final Monitor state;
    protected final Monitor cancelFlag;
    protected final Logger logger;
    /**
     * Volatile so a listener set from another thread is visible to run; each notify method reads
     * it once into a local.
     */
    protected volatile TaskListener listener;
    public static boolean debug;
    /**
     * Index 1 holds the logger name and index 0 the message logged with errors; both are built in
     * the static block.
     */
    private static final String[] strings;

    static {
        // Each string is built by XORing every character with a key picked by its index mod 5 (92,
        // 89, 38, 66, 53 in turn), then interned.
        String values[] = new String[2];
        String value = "".intern();
        int len = value.length();
        char[] chars = value.toCharArray();
        for (int i = 0; i < len; i++) {
            int modifier;
            switch (i % 5) {
                case 0:  modifier = 92;
                    break;
                case 1:  modifier = 89;
                    break;
                case 2:  modifier = 38;
                    break;
                case 3:  modifier = 66;
                    break;
                default: modifier = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ modifier);
        }
        values[0] = new String(chars).intern();
        value = "".intern();
        len = value.length();
        chars = value.toCharArray();
        for (int i = 0; i < len; i++) {
            int modifier;
            switch (i % 5) {
                case 0:  modifier = 92;
                    break;
                case 1:  modifier = 89;
                    break;
                case 2:  modifier = 38;
                    break;
                case 3:  modifier = 66;
                    break;
                default: modifier = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ modifier);
        }
        values[1] = new String(chars).intern();
        strings = values;
    }

    /**
     * Both monitors start at false, so the task is neither running nor cancelled until run or
     * cancel is called.
     */
    protected Task(String name) {
        final boolean debug = Task.debug;
        this.name = name;
        this.state = new Monitor(false);
        this.cancelFlag = new Monitor(false);
        logger = Logger.getLogger(Task.strings[1]);
        if (debug) {
            Preconditions.enabled = !Preconditions.enabled;
        }
    }

    protected Task() {
        this("");
    }

    public String getName() {
        return name;
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return state.isSet();
    }

    public boolean waitFor(long timeoutInMillis) {
        return state.waitFor(timeoutInMillis);
    }

    public void pause() {
        state.pause();
    }

    public boolean isDone() {
        return state.isStopped();
    }

    public boolean waitUntil(long timeoutInMillis) {
        return state.waitUntil(timeoutInMillis);
    }

    public void resume() {
        state.resume();
    }

    /**
     * Blocks until the task is done or cancelled. It holds state's lock, which wait requires, and
     * re-checks every 100 ms, so it does not depend on a notify arriving. An exception from wait
     * only restarts the loop. If the task is cancelled when the loop ends, TaskException is
     * thrown, even if the task also finished.
     */
    public void await() throws TaskException {
        final boolean debug = Task.debug;
        boolean cancelled;
        synchronized (state) {
            while (true) {
                if (!isDone()) {
                    cancelled = isCancelled();
                    if (debug) {
                        break;
                    }
                    if (!cancelled) {
                        try {
                            state.wait(100L);
                            continue;
                        } catch (Exception e) {
                            if (!debug) {
                                continue;
                            }
                        }
                    }
                }
                cancelled = isCancelled();
                break;
            }
            if (cancelled) {
                throw new TaskException();
            }
        }
        if (Preconditions.enabled) {
            Task.debug = !debug;
        }
    }

    /**
     * Only records the request; stopping early is left to execute, since run does not look at the
     * flag.
     */
    public void cancel() {
        cancelFlag.set(true);
    }

    public boolean isCancelled() {
        return cancelFlag.isSet();
    }

    public void resetCancel() {
        cancelFlag.set(false);
    }

    /**
     * Synchronized on the task, so a second call to run on the same instance waits for the first.
     * Throwables are caught and not rethrown. Because of the finally block, onDone and clearing
     * the running flag still happen if onError or a listener throws. taskDone is sent after the
     * flag is cleared, so the listener sees isRunning as false.
     */
    public synchronized void run() {
        state.set(true);
        try {
            onStart();
            notifyStart();
            execute();
        } catch (Throwable error) {
            logError(error);
            onError(error);
            notifyError(error);
        } finally {
            onDone();
            state.set(false);
            notifyDone();
        }
    }

    protected abstract void execute() throws Exception;

    protected void onStart() {
    }

    protected void onError(Throwable error) {
    }

    protected void onDone() {
    }

    /**
     * Reads the listener once so a concurrent setListener cannot change it between the null check
     * and the call.
     */
    protected void notifyStart() {
        final TaskListener listener = this.listener;
        if ((listener != null) || (debug)) {
            listener.taskStarted(this);
        }
    }

    protected void notifyError(Throwable error) {
        final TaskListener listener = this.listener;
        if ((listener != null) || (debug)) {
            listener.taskFailed(this, error);
        }
    }

    protected void notifyDone() {
        final TaskListener listener = this.listener;
        if ((listener != null) || (debug)) {
            listener.taskDone(this);
        }
    }

    /**
     * The level check skips building the log record when FINE is disabled. The throwable is
     * attached so its stack trace is kept.
     */
    protected void logError(Throwable e) {
        if ((debug) || logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[0], e);
        }
    }
}
