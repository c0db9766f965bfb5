package com.elrorio.util;

/**
 * Utility that wraps a {@link Clock} based deadline.
 * <p>
 * Deadline objects can be used for scheduling an action until a point in time from a specified point in time.
 * </p>
 * <p>
 * The following example should clarify usage:
 * </p>
 * <pre>
 * public class Connection {
 *
 *     public String readLine(long timeout) {
 *         Deadline deadline = new Deadline(timeout);
 *         do {
 *             String line = readLine();
 *             if (line != null) {
 *                 return line;
 *             }
 *         } while (!deadline.isExpired());
 *         return null;
 *     }
 * }
 * </pre>
 */
public class Deadline {

    private final long timeout;
    private final long deadline;

    private volatile boolean cancelled;
    private Thread waiter;

    private static final String TIMEOUT_MESSAGE;

    // the message text is stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TIMEOUT_MESSAGE = new String(chars).intern();
    }

    /**
     * Causes current thread to wait until given number of milliseconds have elapsed.
     *
     * @param timeout number of milliseconds to wait.
     */
    public static void waitFor(long timeout) {
        new Deadline(timeout).await();
    }

    /**
     * Constructs a Deadline instance.
     *
     * @param timeout number of milliseconds from current time until the deadline is reached; must be a valid timeout
     *                value
     *
     * @see Preconditions#checkAtLeast(long, long, String)
     */
    public Deadline(long timeout) {
        Preconditions.checkAtLeast(timeout, 0L, TIMEOUT_MESSAGE);
        this.timeout = timeout;
        deadline = Clock.now() + this.timeout;
    }

    /**
     * Returns the maximum amount of time (in milliseconds) to wait for a condition to be fulfilled.
     *
     * @return the timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Returns the remaining time in milliseconds.
     *
     * @return remaining time in milliseconds
     */
    public long remainingTime() {
        return deadline - Clock.now();
    }

    /**
     * Returns true if deadline has been passed.
     *
     * @return true if the current time {@link Clock#now()} is greater than the deadline
     */
    public boolean isExpired() {
        return Clock.now() > deadline;
    }

    /**
     * Cancels wait operation.
     */
    public void cancel() {
        cancelled = true;
        Thread waiter = this.waiter;
        if (waiter != null) {
            waiter.interrupt();
        }
    }

    /**
     * Causes current thread to wait until the deadline is passed or the wait is cancelled.
     */
    public synchronized void await() {
        waiter = Thread.currentThread();
        while (!isExpired() && !cancelled) {
            long remainingTime = remainingTime();
            try {
                Thread.sleep(remainingTime > 0 ? remainingTime : 0);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
