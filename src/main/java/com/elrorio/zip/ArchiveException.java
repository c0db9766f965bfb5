package com.elrorio.zip;

import com.elrorio.util.ExceptionWrapper;

/**
 * This exception is thrown during compression/decompression routines.
 * 
 */
public class ArchiveException extends Exception implements ExceptionWrapper
{
    /**
     * Creates a new instance of <code>ArchiveException</code> without detail message.
     * 
     */
    public ArchiveException() {
    }

    /**
     * Constructs an instance of <code>ArchiveException</code> with the specified detail message.
     * 
     * @param msg the detail message
     * 
     */
    public ArchiveException(String msg) {
        super(msg);
    }

    /**
     * Constructs an instance of <code>ArchiveException</code> with the specified detail message and cause.
     * 
     * @param msg   the detail message
     * @param cause the cause of exception
     * 
     */
    public ArchiveException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs an instance of <code>ArchiveException</code> with the specified cause.
     * 
     * @param cause the cause of exception
     * 
     */
    public ArchiveException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns origin inner exception.
     * 
     * @return origin inner exception, or <code>null</code> if the cause is not an <code>Exception</code>
     * 
     */
    public Exception getException() {
        Throwable t = getCause();
        if (t instanceof Exception) {
            t = getCause();
            return (Exception) t;
        }
        return null;
    }
}
