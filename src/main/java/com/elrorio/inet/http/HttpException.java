package com.elrorio.inet.http;

import com.elrorio.util.ExceptionWrapper;

/**
 * <b>HttpException</b> represents a HTTP Exception.
 */
public class HttpException extends Exception
  implements ExceptionWrapper {

    private Exception cause;

    /**
     * Wraps an existing exception. If the exception is of type
     * <code>HttpException</code> it is simply cast to this class. Otherwise
     * a new <code>HttpException</code> is created which chains its cause 
     * to the specified exception.
     *
     * @param e the exception to wrap
     *
     * @return the wrapped exception
     */
    public static HttpException wrap(Exception e) {
        if (e instanceof HttpException) {
            return (HttpException)e;
        }

        return new HttpException(e);
    }

    /**
     * Create a new <code>HttpException</code> with an associated message.
     *
     * @param message the message for the <code>HttpException</code>
     */
    public HttpException(String message) {
        super(message);
    }

    /**
     * Create a new <code>HttpException</code> with an associated message and
     * an underlying cause exception.
     *
     * @param message the message for the <code>HttpException</code>
     * @param cause the underlying cause exception
     */
    public HttpException(String message, Exception cause) {
        this(message);

        this.cause = cause;
    }


    /**
     * Creates a new HttpException.
     *
     * @param cause the nested exception for the exception
     */
    public HttpException(Exception cause) {
        super(cause);
        this.cause = cause;
    }

    /**
     * Returns the underlying cause exception.  Returns <code>null</code> if
     * there was no underlying exception.
     *
     * @return the underlying cause exception
     */
    public Exception getException() {
        return cause;
    }

}
