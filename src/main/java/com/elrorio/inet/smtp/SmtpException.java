/*
 * Checked SMTP exception that can hold an underlying exception; it is kept in its own field, not
 * Throwable's cause, so getCause returns null and getException returns it.
 */
package com.elrorio.inet.smtp;

import com.elrorio.util.ExceptionWrapper;

/**
  * Thrown when errors occur during an SMTP transaction.
  *
  */
public class SmtpException extends Exception implements ExceptionWrapper {

    public static boolean flag;

    public SmtpException(String msg) {
        super(msg);
    }

    public SmtpException(String msg, Exception exception) {
        this(msg);
        this.cause = exception;
    }

    public Exception getException() {
        return cause;
    }

    private Exception cause;
}
