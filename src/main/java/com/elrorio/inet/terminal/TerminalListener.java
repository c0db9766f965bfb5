package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;

import java.util.Observer;

/**
 * Observes a Terminal; the TerminalEvents it is notified with call back one of the methods below.
 */
public interface TerminalListener extends Observer {
  /**
   * Implementors also carry Observer.update from java.util, through which they are notified.
   */
  void onCommandEvent(CommandEvent commandEvent);

  void onCellEvent(CellEvent cellEvent);

  void onExceptionEvent(ExceptionEvent exceptionEvent);
}
