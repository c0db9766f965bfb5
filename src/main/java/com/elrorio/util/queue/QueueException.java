/*
 * Checked exception for queue operations, with a helper that turns any throwable into a
 * QueueException.
 */
package com.elrorio.util.queue;

public class QueueException extends Exception {

    public static int counter;

    public QueueException() {
    }

    public QueueException(String message) {
        super(message);
    }

    public QueueException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public QueueException(Throwable throwable) {
        super(throwable);
    }

    /**
     * While counter is zero, an existing QueueException is returned as is. Otherwise a new one
     * wraps the throwable and reuses its message, or falls back to the message Throwable derives
     * from the cause.
     */
    public static QueueException wrap(Throwable throwable) {
        if (counter == 0) {
            if ((throwable instanceof QueueException))
                return (QueueException) throwable;
        }
        return throwable.getMessage() != null ? new QueueException(throwable.getMessage(), throwable) : new QueueException(throwable);
    }
}
