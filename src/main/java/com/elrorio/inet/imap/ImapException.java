package com.elrorio.inet.imap;

import com.elrorio.util.ExceptionWrapper;

/**
 * Thrown when errors occur during an IMAP session. It may wrap the exception
 * that caused it, returned by <code>getException()</code>.
 */
public class ImapException extends Exception implements ExceptionWrapper {

  /**
   * Kept apart from Throwable's cause; getException returns it and gives null for the one-argument
   * constructor.
   */
  private Exception cause;

  public ImapException(String message) {
    super(message);
  }

  public ImapException(String message, Exception cause) {
    this(message);
    this.cause = cause;
  }

  public Exception getException() {
    return cause;
  }
}
