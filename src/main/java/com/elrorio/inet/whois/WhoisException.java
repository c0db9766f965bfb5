/*
 * Checked exception for whois failures that can carry a wrapped exception, kept in its own field
 * and returned by getException rather than stored as the Throwable cause.
 */
package com.elrorio.inet.whois;

import com.elrorio.util.ExceptionWrapper;

public class WhoisException
  extends Exception
  implements ExceptionWrapper
{
  private Exception cause;
  
  public WhoisException(String message)
  {
    super(message);
  }
  
  public WhoisException(String message, Exception cause)
  {
    this(message);
    
    this.cause = cause;
  }
  
  public Exception getException()
  {
    return cause;
  }
}
