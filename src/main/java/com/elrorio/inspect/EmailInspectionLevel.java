/*
 * Holds one integer inspection level, meant to be one of four constants that rise from syntax
 * checks to user checks.
 */
package com.elrorio.inspect;

import java.io.Serializable;

public class EmailInspectionLevel
  implements Serializable
{
  public static final int SYNTAX_VALIDATION = 1;
  public static final int DOMAIN_VALIDATION = 2;
  public static final int MX_VALIDATION = 3;
  public static final int USER_VALIDATION = 4;
  private int level;
  
  /**
   * Protected, so only subclasses and this package create levels, and the value is not checked
   * against the constants.
   */
  protected EmailInspectionLevel(int level)
  {
    this.level = level;
  }
  
  public int getLevel()
  {
    return level;
  }
}
