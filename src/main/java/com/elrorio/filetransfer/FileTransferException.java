package com.elrorio.filetransfer;

import com.elrorio.util.ExceptionWrapper;

/**
 * Exception thrown by the {@link FileTransfer} classes. It may wrap the
 * exception that caused it, which is returned by {@link #getException()}.
 */
public class FileTransferException extends Exception implements ExceptionWrapper {
    /**
     * Null when built from a message only. Otherwise it is the same object as the cause.
     */
    private Exception exception;

    public FileTransferException(String message) {
        super(message);
    }

    public FileTransferException(String message, Exception exception) {
        super(message, exception);
        this.exception = exception;
    }

    /**
     * Throwable derives the message from the cause: its toString, or null for a null cause.
     */
    public FileTransferException(Exception exception) {
        super(exception);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
