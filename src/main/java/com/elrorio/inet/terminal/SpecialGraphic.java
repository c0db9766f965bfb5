/*
 * Singleton character set that translates characters from '_' upward through a lookup table and
 * returns all other characters unchanged.
 */
package com.elrorio.inet.terminal;

public class SpecialGraphic implements CharacterSet {
  private static final SpecialGraphic INSTANCE = new SpecialGraphic();
  private static final int offset = '_';
  private final char[] table = new char[]{};

  public static SpecialGraphic getInstance() {
    return INSTANCE;
  }

  private SpecialGraphic() {
  }

  public char encode(char latinChar){
    // Only characters less than table.length past the offset are looked up.
    if (offset <= latinChar && latinChar < offset + table.length) {
      int index = latinChar - offset;
      return table[index];
    }
    return latinChar;
  }
}
