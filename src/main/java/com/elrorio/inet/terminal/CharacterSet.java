package com.elrorio.inet.terminal;

/**
 * A character set of the terminal: maps a received character to the one displayed.
 */
public interface CharacterSet {
  /**
   * Maps one char to exactly one char; no character can expand or vanish.
   */
  char encode(char latinChar);
}
