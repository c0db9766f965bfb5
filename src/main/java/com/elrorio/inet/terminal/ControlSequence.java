package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.ESCCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the characters of an escape sequence (ECMA-48 syntax) after the ESC
 * character. The canonical form of the sequence is the escape followed by the
 * sequence without its numeric parameters; the parameters are kept apart.
 */
public class ControlSequence {
  private final StringBuffer canonicalForm = new StringBuffer();
  private final List<Integer> parameters = new ArrayList<Integer>();
  private final StringBuffer digits = new StringBuffer();
  private boolean started = false;
  private boolean complete = false;
  private boolean csi = false;
  /**
   * Characters appended since the escape; only the first can open a CSI.
   */
  private int length = 0;

  /**
   * Starts a new sequence; the escape character has been received.
   */
  public void startNew() {
    reset();
    // The canonical form starts with ESCCommand's form, matching the keys in the command sets.
    canonicalForm.append(ESCCommand.CANONICAL_FORM);
    started = true;
  }

  /**
   * Drops the sequence in progress.
   */
  public void reset() {
    canonicalForm.setLength(0);
    parameters.clear();
    digits.setLength(0);
    started = false;
    complete = false;
    csi = false;
    length = 0;
  }

  public boolean inProgress() {
    return started && !complete;
  }

  public boolean isComplete() {
    return complete;
  }

  /**
   * Adds the next character of the sequence.
   *
   * @param character the character
   */
  public void append(char character) {
    length++;
    // '[' right after ESC opens a CSI; a '[' later is handled like any other character.
    if (length == 1 && character == '[') {
      csi = true;
      canonicalForm.append(character);
    } else if (csi && character >= '0' && character <= '9') {
      digits.append(character);
    } else if (csi && character == ';') {
      endParameter();
    } else if (csi && character >= 0x40 && character <= 0x7E) {
      // A parameter is recorded only if one was given: ESC [ H yields none, ESC [ 5 ; H yields 5
      // and 0.
      if (digits.length() > 0 || !parameters.isEmpty()) {
        endParameter();
      }
      canonicalForm.append(character);
      complete = true;
    } else {
      canonicalForm.append(character);
      // outside a CSI sequence, 0x20-0x2F are intermediates and anything else is final
      complete = !csi && (character < 0x20 || character > 0x2F);
    }
  }

  private void endParameter() {
    // An empty parameter counts as 0, e.g. ESC [ ; 7 H gives 0, 7. A digit string beyond int range
    // makes parseInt throw NumberFormatException.
    parameters.add(digits.length() == 0 ? 0 : Integer.parseInt(digits.toString()));
    digits.setLength(0);
  }

  public String getCanonicalForm() {
    return canonicalForm.toString();
  }

  public int[] getParameters() {
    int[] values = new int[parameters.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = parameters.get(i);
    }
    return values;
  }
}
