/*
 * Checked exception type whose three constructors pass a message, a cause, or both straight to
 * Exception.
 */
package com.elrorio.crypto;

public class CryptoException extends Exception {

  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(String message, Throwable cause) {
    super(message, cause);
  }

  public CryptoException(Throwable cause) {
    super(cause);
  }

}
