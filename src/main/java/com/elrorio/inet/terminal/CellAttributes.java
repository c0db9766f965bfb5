package com.elrorio.inet.terminal;

/**
 * The display attributes of a screen cell; the terminal writes with the default ones.
 */
public class CellAttributes {
  private static final CellAttributes INSTANCE = new CellAttributes();

  public static CellAttributes getInstance() {
    return INSTANCE;
  }

  /**
   * Private, so the shared instance from getInstance is the only one.
   */
  private CellAttributes() {
  }
}
