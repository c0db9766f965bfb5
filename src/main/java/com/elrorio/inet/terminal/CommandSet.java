package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.ControlCommand;

/**
 * The control commands a terminal understands, by canonical form.
 */
public interface CommandSet {
  /**
   * @param character a received character
   * @return true if the character is a control character (C0 or DEL)
   */
  boolean isControlChar(char character);

  /**
   * @param canonicalForm the canonical form of a control character or sequence
   * @return the command, or a NullCommand if the set has none for that form
   */
  ControlCommand getCommand(String canonicalForm);
}
