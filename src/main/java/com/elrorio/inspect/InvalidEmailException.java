/*
 * Reports why an email address failed inspection, either with a message from the caller or with an
 * error code. For a code, the message is built from the table of strings and parts of the address.
 * Codes rise in hundreds, one per inspection stage, and IO_ERROR is the default. A wrapped
 * exception is kept in its own field and returned by getException.
 */
package com.elrorio.inspect;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.util.ExceptionWrapper;

public class InvalidEmailException
  extends Exception
  implements ExceptionWrapper
{
  public static final int IO_ERROR = 0;
  public static final int INVALID_SYNTAX_ERROR = 100;
  public static final int DENIED_DOMAIN_ERROR = 200;
  public static final int INVALID_DOMAIN_ERROR = 300;
  public static final int INVALID_MX_ERROR = 400;
  public static final int INVALID_USER_ERROR = 500;
  private EmailAddress address;
  /**
   * Keeps IO_ERROR unless the constructor that takes a code is used.
   */
  private int errorCode = IO_ERROR;
  private Exception cause;
  /**
   * Filled once by the static block, and getMessage picks entries by fixed index.
   */
  private static final String[] strings;
  
  static
  {
    String[] values = new String[8];
    values[0] = xorString("");
    values[1] = xorString("");
    values[2] = xorString("");
    values[3] = xorString("");
    values[4] = xorString("");
    values[5] = xorString("");
    values[6] = xorString("");
    values[7] = xorString("");
    
    strings = values;
  }
  
  public InvalidEmailException(String message, String email)
  {
    super(message);
    
    address = new EmailAddress(email);
  }
  
  public InvalidEmailException(String message, String email, Exception cause)
  {
    this(message, email);
    
    this.cause = cause;
  }
  
  /**
   * Passes no message to the superclass, so getMessage builds its text from errorCode.
   */
  public InvalidEmailException(String email, int errorCode)
  {
    address = new EmailAddress(email);
    
    this.errorCode = errorCode;
  }
  
  public String getEmail()
  {
    return address.toString();
  }
  
  public int getErrorCode()
  {
    return errorCode;
  }
  
  @Override
  public String getMessage()
  {
    // A non-null superclass message or a wrapped cause returns the superclass message as is, which
    // may be null when only a cause was given.
    if (cause != null || super.getMessage() != null) {
      return super.getMessage();
    }
    // Entry 3 is the text for IO_ERROR and for any code not matched below.
    String message = strings[3];
    
    // Domain-related codes append the domain to a prefix, while syntax and user errors put the
    // full address between two table entries.
    switch (errorCode)
    {
    case INVALID_MX_ERROR: 
      message = strings[2] + address.getDomain();
      break;
    case INVALID_USER_ERROR: 
      message = strings[6] + address.getEmail() + strings[5];
      break;
    case DENIED_DOMAIN_ERROR: 
      message = strings[1] + address.getDomain();
      break;
    case INVALID_DOMAIN_ERROR: 
      message = strings[0] + address.getDomain();
      break;
    case INVALID_SYNTAX_ERROR: 
      message = strings[7] + address.getEmail() + strings[4];
    }
    return message;
  }
  
  public Exception getException()
  {
    return cause;
  }
  
  // Message texts are stored XOR-encoded with a repeating five-value key
  private static String xorString(String data)
  {
    char[] chars = data.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key repeats every five characters, so applying the same function twice restores the
      // input.
      switch (i % 5)
      {
      case 0: 
        key = 4;
        break;
      case 1: 
        key = 51;
        break;
      case 2: 
        key = 88;
        break;
      case 3: 
        key = 80;
        break;
      default: 
        key = 107;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
