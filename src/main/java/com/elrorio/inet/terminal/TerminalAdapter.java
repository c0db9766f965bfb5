/*
 * Adapts Terminal notifications received through update(Observable, Object) to three handler
 * methods, which are empty here, so a subclass overrides only the ones it needs. update validates
 * its arguments and then passes this adapter to the event's accept method.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.util.Observable;

public class TerminalAdapter implements TerminalListener {
  private static final String[] strings;
  static {
    String[] decoded = new String[2];
    decoded[0] = decode("");
    decoded[1] = decode("");
    strings = decoded;
  }

  // Removes the XOR mask from an encoded string.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // The key cycles every five characters, so index 7 uses the same key as index 2.
      chars[i] = (char) (chars[i]
          ^ ((i % 5) == 0 ? 54
              : ((i % 5) == 1 ? 22
                  : ((i % 5) == 2 ? 107
                      : ((i % 5) == 3 ? 84 : 112)))));
    }
    return new String(chars).intern();
  }

  public void onCommandEvent(CommandEvent commandEvent) {
  }

  public void onCellEvent(CellEvent cellEvent) {
  }

  public void onExceptionEvent(ExceptionEvent exceptionEvent) {
  }

  public void update(Observable observable, Object o) {
    int state = Terminal.state;
    Object value = observable;
    // The checks run only while Terminal.state is 0. value first holds the observable, so a null
    // source is rejected, and then holds the event argument.
    if (state == 0) {
      if (value == null) {
        throw new NullPointerException(strings[0]);
      }
      value = o;
    }
    if (state == 0) {
      if (value == null) {
        throw new NullPointerException(strings[0]);
      }
      value = o;
    }
    if (state == 0) {
      // A non-null argument of another type, such as a String, raises IllegalArgumentException
      // here rather than ClassCastException at the cast.
      if (!(value instanceof TerminalEvent)) {
        throw new IllegalArgumentException(strings[1]);
      }
      value = o;
    }

    ((TerminalEvent) value).accept(this);
  }
}
