/*
 * Identity character set singleton: encode returns each character unchanged, so text is printed as
 * received.
 */
package com.elrorio.inet.terminal;

public class USAscii implements CharacterSet {
  private static final USAscii INSTANCE = new USAscii();

  public static USAscii getInstance() {
    return INSTANCE;
  }

  private USAscii() {
  }

  public char encode(char latinChar){
    return latinChar;
  }
}
